CREATE TABLE db_user (id INT PRIMARY KEY, username VARCHAR(255), password VARCHAR(64));
