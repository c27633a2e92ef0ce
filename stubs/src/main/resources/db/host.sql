-- Workflow engine: process models (wf_model), their stored resources such as the diagram JSON (wf_gebytearray),
-- process definitions (wf_processdefinition) and process templates (wf_proctemplate).
CREATE TABLE IF NOT EXISTS t_wf_model (
    fid BIGINT PRIMARY KEY,
    fkey VARCHAR(100),
    fname VARCHAR(1000),
    fdescription VARCHAR(2000),
    fbusinessid VARCHAR(100),
    fcategory BIGINT,
    ftype VARCHAR(50),
    fcreatorid BIGINT,
    fmodifierid BIGINT,
    forgunitid BIGINT,
    fentrabill VARCHAR(100),
    fentrabillid VARCHAR(100),
    fapplicationid VARCHAR(50),
    fcreatedate TIMESTAMP,
    fprimarysubprocess VARCHAR(10),
    fbpmnxmlid BIGINT
);
-- A resource's type is fresourcetype: the content search joins t_wf_procdef and names its ftype unqualified.
CREATE TABLE IF NOT EXISTS t_wf_gebytearray (
    fid BIGINT PRIMARY KEY,
    fmodelid BIGINT,
    fresourcetype VARCHAR(50),
    fcontent CLOB
);
CREATE TABLE IF NOT EXISTS t_wf_procdef (
    fid BIGINT PRIMARY KEY,
    fkey VARCHAR(100),
    fname VARCHAR(1000),
    ftype VARCHAR(50),
    fenable VARCHAR(20),
    fresourceid BIGINT,
    fentrabill VARCHAR(100),
    fentrabillid VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS t_wf_proctemplate (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100),
    fname VARCHAR(1000),
    fdescription VARCHAR(2000),
    forg BIGINT,
    fidentification VARCHAR(100),
    fpreset CHAR(1),
    fstatus VARCHAR(20),
    fresourceid BIGINT
);
-- Workflow engine: condition-parse logs (wf_conditionparselog) and addressing logs (wf_runtimeparselog) of bills,
-- and jobs (wf_job).
CREATE TABLE IF NOT EXISTS t_wf_conditionparselog (
    fid BIGINT PRIMARY KEY,
    fentitynumber VARCHAR(100),
    fbusinesskey VARCHAR(100),
    fprocessdefinitionid BIGINT,
    fprocessinstanceid BIGINT,
    fprocessname VARCHAR(1000),
    fsuperprocessname VARCHAR(1000),
    fitemname VARCHAR(255),
    factivityid VARCHAR(100),
    fopname VARCHAR(100),
    fopdesc VARCHAR(1000),
    fkey VARCHAR(255),
    flogmsg VARCHAR(4000),
    flogmsgdetail CLOB,
    fcreatedate TIMESTAMP
);
CREATE TABLE IF NOT EXISTS t_wf_runtimeparselog (
    fid BIGINT PRIMARY KEY,
    fentitynumber VARCHAR(100),
    fbusinesskey VARCHAR(100),
    fprocessdefinitionid BIGINT,
    fprocessname VARCHAR(1000),
    flogmsg VARCHAR(4000),
    fcreatedate TIMESTAMP
);
CREATE TABLE IF NOT EXISTS t_wf_job (
    fid BIGINT PRIMARY KEY,
    fjobtype VARCHAR(50),
    fhandlertype VARCHAR(100),
    fhandlerconfiguration CLOB,
    fbusinesskey VARCHAR(100),
    fexecutionid BIGINT,
    fcreatedate TIMESTAMP
);
-- Platform: users (bos_user; name as localized JSON text) and entity metadata (bos_entityobject: id, number, app, model type).
CREATE TABLE IF NOT EXISTS t_bos_user (
    fid BIGINT PRIMARY KEY,
    fmasterid BIGINT,
    fenable CHAR(1),
    fname VARCHAR(1000),
    fnumber VARCHAR(100),
    fisforbidden CHAR(1)
);
CREATE TABLE IF NOT EXISTS t_bos_entityobject (
    fid VARCHAR(36) PRIMARY KEY,
    fnumber VARCHAR(100),
    fbizappid VARCHAR(36),
    fmodeltype VARCHAR(50)
);
-- Workflow engine: roles (wf_role) that user-task participants name.
CREATE TABLE IF NOT EXISTS t_wf_role (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100),
    fname VARCHAR(1000)
);
-- Platform message centre: its channels (msg_channel; name as localized JSON text). Workflow engine: the users of
-- the workflow admin group (wf_admingroupuser), who get alarms whose rule names that group.
CREATE TABLE IF NOT EXISTS t_msg_channel (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100),
    fname VARCHAR(1000),
    fcategory VARCHAR(100),
    fenable CHAR(1)
);
CREATE TABLE IF NOT EXISTS t_wf_admingroupuser (
    fid BIGINT PRIMARY KEY,
    fuser BIGINT
);
-- Platform message centre: message templates (msg_template) and their text per locale (t_msg_template_l).
-- Business-event engine: event subscriptions (evt_subscription).
CREATE TABLE IF NOT EXISTS t_msg_template (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS t_msg_template_l (
    fid BIGINT,
    fname VARCHAR(1000),
    flocaleid VARCHAR(20),
    fmsgtemplate CLOB
);
CREATE TABLE IF NOT EXISTS t_evt_subscription (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100),
    fserviceconfig CLOB,
    ferrornotify CLOB
);
