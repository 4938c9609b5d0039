-- Tables of the objects the add-on reads and writes. Ids BIGINT, yes/no INTEGER 0/1, dates TIMESTAMP.
create table asset (assetid bigint primary key, assetnum varchar(30), siteid varchar(8), orgid varchar(8),
  description varchar(100), moved integer default 0, plusacatid bigint);
create table assetmeter (assetmeterid bigint primary key, assetid bigint, assetnum varchar(30), siteid varchar(8),
  orgid varchar(8), metername varchar(30), active integer, avgcalcmethod varchar(20), average double precision,
  rolldownsource varchar(20), lifetodate double precision, plusaisdefault integer, plusaisestimated integer,
  plusaanchordate timestamp, plusaanchorcount double precision);
create table meter (meterid bigint primary key, metername varchar(30), description varchar(100));
create table meterreading (meterreadingid bigint primary key, assetid bigint, assetnum varchar(30), siteid varchar(8),
  orgid varchar(8), metername varchar(30), reading double precision, readingdate timestamp, delta double precision,
  readingsource varchar(20), readingtype varchar(20), rollover double precision, inspector varchar(30),
  rolldownsource varchar(20), enterby varchar(30), enterdate timestamp, modified integer, didrollover integer);
create table plusasaonoff (plusasaonoffid bigint primary key, assetid bigint, topassetid bigint, siteid varchar(8),
  ontime timestamp, offtime timestamp, transactiondate timestamp, asofdate timestamp);
create table plusalfcntoffset (plusalfcntoffsetid bigint primary key, onoffid bigint, meterid bigint, ison integer,
  count double precision);
create table plusalctran (plusalctranid bigint primary key, assetid bigint, siteid varchar(8), transdate timestamp);
create table plusalfevent (plusalfeventid bigint primary key, assetid bigint, pmuid bigint, pmmeterid bigint, trid bigint,
  workorderid bigint, pmnum varchar(30), siteid varchar(8), activedate timestamp, activedatereviewed integer,
  inactivedate timestamp, inactivecode varchar(20));
create table pm (pmuid bigint primary key, pmnum varchar(30), siteid varchar(8), orgid varchar(8), assetnum varchar(30),
  description varchar(100), status varchar(20), statusdate timestamp, wostatus varchar(20), frequency integer,
  frequnit varchar(10), plusaduedateexp varchar(30), plusaalertint double precision, plusawarnint double precision,
  plusaintaction varchar(10), leadtimeactive integer, parentchgsstatus integer, usetargetdate integer,
  plusatrid bigint, plusaevtactivedate timestamp, masterpm varchar(30), lastcompdate timestamp);
create table masterpm (masterpmid bigint primary key, masterpm varchar(30), plusastartdate timestamp);
create table pmmeter (pmmeterid bigint primary key, pmnum varchar(30), siteid varchar(8), metername varchar(30),
  frequency double precision, plusaalertint double precision, plusawarnint double precision);
create table workorder (workorderid bigint primary key, pmnum varchar(30), siteid varchar(8), orgid varchar(8),
  assetnum varchar(30), description varchar(100), status varchar(20), statusdate timestamp, targstartdate timestamp,
  targcompdate timestamp, schedfinish timestamp, actfinish timestamp, plusadef integer);
create table plusasapmaction (plusasapmactionid bigint primary key, primarypmuid bigint, secondarypmuid bigint,
  actiontype varchar(20));
create table plusatrasset (plusatrassetid bigint primary key, trid bigint, assetid bigint, workorderid bigint,
  status varchar(20), moc varchar(100));
create table alndomain (alndomainid bigint primary key, domainid varchar(30), value varchar(30), description varchar(100));
create table plusatrcat (plusatrcatid bigint primary key, trid bigint, catid bigint, upgrade integer, supersedingcatid bigint);
create table plusasaassetcat (plusasaassetcatid bigint primary key, assetid bigint, siteid varchar(8), catid bigint,
  commentstext varchar(200));
create table doclinks (doclinksid bigint primary key, ownertable varchar(30), ownerid bigint, document varchar(30));
create table plusatr (plusatrid bigint primary key, status varchar(20), statusdate timestamp, orgid varchar(8));
create table plusanewasset (plusanewassetid bigint primary key, assetnum varchar(30), siteid varchar(8),
  receiptdate timestamp, configid bigint);
create table plusanewsub (plusanewsubid bigint primary key, newassetid bigint, assetnum varchar(30), siteid varchar(8),
  catid bigint, buildid bigint, item varchar(60));
create table plusacacat (plusacacatid bigint primary key, part varchar(30), rev varchar(10), item varchar(60),
  description varchar(100), itemsetid varchar(8), itemid bigint, serialformat varchar(100));
create table plusacacatsr (plusacacatsrid bigint primary key, catid bigint, srexpression varchar(100));
create table plusacaxmasterpm (plusacaxmasterpmid bigint primary key, catid bigint, masterpm varchar(30));
create table plusacmxcat (plusacmxcatid bigint primary key, catid bigint, builditemid bigint);
create table plusacmapple (plusacmappleid bigint primary key, appletype varchar(2), buildid bigint, configid bigint,
  revision integer, rx2 bigint, ry2 bigint);
create table plusacmconfig (plusacmconfigid bigint primary key, catid bigint, buildid bigint);
create table plusacmbuild (plusacmbuildid bigint primary key, builditemid bigint, modelid bigint, indicator varchar(1),
  revision integer);
create table plusacmbuilditem (plusacmbuilditemid bigint primary key, modelid bigint);
create table item (itemid bigint primary key, itemnum varchar(30), itemsetid varchar(8), description varchar(100),
  rotating integer);
create table plusacmvbuild (plusacmvbuildid bigint primary key, abstract integer, plusacmbuilditemid bigint,
  plusacacatid bigint, plusacmmodelid bigint, buildid bigint, configid bigint, model varchar(30), variation varchar(30),
  position varchar(30), name varchar(30), item varchar(60));
create table plusatrbuild (plusatrbuildid bigint primary key, trid bigint, buildid bigint, configid bigint, catid bigint,
  model varchar(30), variation varchar(30), name varchar(30), position varchar(30), item varchar(60),
  unique (trid, model, variation, name, position, item));
create table plusatrbuilditem (plusatrbuilditemid bigint primary key, trid bigint, builditemid bigint);
create table plusatrmodel (plusatrmodelid bigint primary key, trid bigint, modelid bigint);
create table plusavpositions (plusavpositionsid bigint primary key, position varchar(30));
create table plusacmlabel (plusacmlabelid bigint primary key, defaultforpos varchar(30));
create table plusatrevent (plusatreventid bigint primary key, jpnum varchar(30), orgid varchar(8));
create table jobplan (jobplanid bigint primary key, jpnum varchar(30), orgid varchar(8), status varchar(20));
create table plusalog (logid bigint primary key, assetnum varchar(30));
create table plusacrew (plusacrewid bigint primary key, logid bigint, assetnum varchar(30), count double precision,
  duration double precision, person varchar(30), certification varchar(30), dateused timestamp, orgid varchar(8),
  qualified integer);
create table laborqualstatus (laborqualstatusid bigint primary key, laborcode varchar(30), qualificationid varchar(30),
  orgid varchar(8), statusdate timestamp, status varchar(20));
