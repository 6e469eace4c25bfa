CREATE TABLE IF NOT EXISTS registration (
    regid INT AUTO_INCREMENT PRIMARY KEY,
    code VARCHAR,
    email VARCHAR,
    name VARCHAR,
    lastname VARCHAR,
    phone VARCHAR,
    postalcode VARCHAR,
    streetaddress VARCHAR,
    dateofbirth VARCHAR,
    agerange VARCHAR,
    partysize VARCHAR,
    optin BOOLEAN DEFAULT FALSE,
    emailuploaded BOOLEAN DEFAULT FALSE,
    userdatauploaded BOOLEAN DEFAULT FALSE,
    attempts INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS regorder (
    regorderid INT AUTO_INCREMENT PRIMARY KEY,
    regid INT,
    packages VARCHAR,
    addons VARCHAR,
    orderstatus INT,
    lastaction TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
