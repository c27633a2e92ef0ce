-- Alarm rules (wf_alarmrule) and the send logs of their alarms (wf_alarmmsgsendlog).
CREATE TABLE IF NOT EXISTS t_wf_alarmrule (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100),
    fname VARCHAR(1000),
    falarmscene VARCHAR(50),
    fenable CHAR(1) DEFAULT '1',
    fchannel VARCHAR(500),
    fchannelname VARCHAR(2000),
    freceiver_real VARCHAR(4000),
    freceivername VARCHAR(4000),
    ftimes INT DEFAULT 0,
    finterval INT DEFAULT 0,
    fconfig VARCHAR(4000),
    fappnumber VARCHAR(20)
);
CREATE TABLE IF NOT EXISTS t_wf_alarmmsgsendlog (
    fid BIGINT PRIMARY KEY,
    falarmruleid BIGINT,
    falarmscene VARCHAR(50),
    fchannel VARCHAR(500),
    fchannelname VARCHAR(2000),
    fmessageids CLOB,
    fgroup VARCHAR(255),
    freceiver VARCHAR(4000),
    ftimes INT DEFAULT 0,
    ftitle VARCHAR(2000),
    fcontent CLOB,
    fstate VARCHAR(20),
    fappnumber VARCHAR(20),
    fcreatedate TIMESTAMP,
    fmodifydate TIMESTAMP
);
-- Plugin runs: one row per run, per plugin and process, per plugin.
CREATE TABLE IF NOT EXISTS t_wf_pluginexedetail (
    fid BIGINT PRIMARY KEY,
    fpluginno VARCHAR(200),
    fprocessno VARCHAR(200),
    fduration BIGINT,
    fprocdefid BIGINT,
    fjobid BIGINT
);
CREATE TABLE IF NOT EXISTS t_wf_pluginprocinfo (
    fid BIGINT PRIMARY KEY,
    fpluginno VARCHAR(200),
    fprocessno VARCHAR(200),
    fexecutedtimes BIGINT DEFAULT 0,
    faverageduration BIGINT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS t_wf_pluginexesummary (
    fid BIGINT PRIMARY KEY,
    fpluginno VARCHAR(200),
    fexecutedtimes BIGINT DEFAULT 0,
    ftotalduration BIGINT DEFAULT 0
);
-- Bills that entered no process (wf_notinprocess) and the entities never logged there (wf_exceptedentity).
CREATE TABLE IF NOT EXISTS t_wf_notinprocess (
    fid BIGINT PRIMARY KEY,
    fbusinesskey VARCHAR(100),
    fentitynumber VARCHAR(100),
    fentrabillname VARCHAR(1000),
    fsubmitterid BIGINT,
    ferrorreason VARCHAR(50),
    fsubmittime TIMESTAMP,
    fbillno VARCHAR(255),
    fdeadletterid BIGINT,
    freasonpayload CLOB,
    foperate VARCHAR(100),
    fvariables CLOB,
    falarmmsgsendlogid BIGINT DEFAULT 0,
    fbizapp VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS t_wf_exceptedentity (
    fid BIGINT PRIMARY KEY,
    fentitynumber VARCHAR(100)
);
-- Aggregated indicators (wf_indicatorinfomanage): totals by number, dimension type (the special property
-- "type") and dimension value; param holds the newest special properties as JSON.
CREATE TABLE IF NOT EXISTS t_wf_indicatorinfomanage (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100),
    ftype VARCHAR(100),
    fdimvalue VARCHAR(255),
    fdimdisplayvalue VARCHAR(2000),
    ftotal BIGINT DEFAULT 0,
    fparam CLOB,
    fmodifydate TIMESTAMP
);
-- Captured (raw) indicators (wf_devopsindicator) waiting to be aggregated, with a row per language of their
-- display value (the main row keeps the Chinese text); the indicator library (wf_indicatorlibrary), where a
-- number can be disabled; the scheduler's checks (type schedule) and the test message jobs sent to MQ (type mq,
-- state finish once consumed) in wf_schedulemqmanage.
CREATE TABLE IF NOT EXISTS t_wf_devopsindicator (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100),
    fdimvalue VARCHAR(255),
    fdimdisplayvalue VARCHAR(2000),
    fcount BIGINT DEFAULT 0,
    fcreatedate TIMESTAMP,
    fparam CLOB,
    fsendtimes INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS t_wf_devopsindicator_l (
    fpkid VARCHAR(36) PRIMARY KEY,
    fid BIGINT,
    flocaleid VARCHAR(20),
    fdimdisplayvalue VARCHAR(2000)
);
CREATE TABLE IF NOT EXISTS t_wf_indicatorlibrary (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100),
    fenable CHAR(1) DEFAULT '1'
);
CREATE TABLE IF NOT EXISTS t_wf_schedulemqmanage (
    fid BIGINT PRIMARY KEY,
    ftype VARCHAR(20),
    fstate VARCHAR(20),
    ferrorcode VARCHAR(100),
    ferrorinfo_tag CLOB,
    fcreatedate TIMESTAMP
);
-- Repairs of jobs stopped by a system error: one log row per run (wf_recoversyserrorjoblog) and a detail row per
-- job sent again (wf_recoverdetails).
CREATE TABLE IF NOT EXISTS t_wf_recoversyserrorjoblog (
    fid BIGINT PRIMARY KEY,
    fjobcount INT,
    fcreatedate TIMESTAMP
);
CREATE TABLE IF NOT EXISTS t_wf_recoverdetails (
    fid BIGINT PRIMARY KEY,
    flogid BIGINT,
    fjobid BIGINT
);
-- Content search hits (wf_content_search), one per matched resource and user.
CREATE TABLE IF NOT EXISTS t_wf_content_search (
    fid BIGINT PRIMARY KEY,
    fresource_type VARCHAR(50),
    fresourceid BIGINT,
    fresourcename VARCHAR(1000),
    fstatus VARCHAR(10),
    flocation VARCHAR(255),
    flocation_tag VARCHAR(2000),
    fkeyword VARCHAR(100),
    fusername VARCHAR(255),
    fopdate TIMESTAMP
);
