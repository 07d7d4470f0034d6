-- Stand-in for the app's server (server replacement, stubs/eqserver): the schema of its
-- database (H2 in MSSQLServer mode), every entity of server-contract.md section 5.
-- Column names are those the app reads and writes; run at every start (IF NOT EXISTS).

-- Registration: the registered unit and its licence (CheckAuthorize_new, getRegName).
CREATE TABLE IF NOT EXISTS Registration (
  id INT IDENTITY PRIMARY KEY,
  RegName NVARCHAR(255) NULL,
  ExpireDate DATETIME NULL            -- NULL = no expiry
);

-- Users: login name, password hash as the app sends it, display name xm, rights bit string.
CREATE TABLE IF NOT EXISTS Users (
  id INT IDENTITY PRIMARY KEY,
  UserName NVARCHAR(50) NOT NULL,
  password NVARCHAR(64) NULL,
  xm NVARCHAR(50) NULL,
  rights NVARCHAR(512) NULL,
  RepairGroup NVARCHAR(255) NULL,
  depid NVARCHAR(255) NULL,            -- comma list of DepTree IDs
  Tel NVARCHAR(50) NULL,
  IsRepairMan BIT DEFAULT 0,
  AppointRight BIT DEFAULT 0,          -- may dispatch orders / audit fault reports
  AddRepairRecordRight BIT DEFAULT 0,  -- may add stand-alone repair records
  AddEqRight BIT DEFAULT 0,            -- may add / edit equipment
  ExecutePlanRight BIT DEFAULT 0,      -- may execute upkeep and repair plans
  PartsPicRight BIT DEFAULT 0,         -- may delete spare-part pictures
  deltag BIT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS Conf (
  id INT IDENTITY PRIMARY KEY,
  GID NVARCHAR(50) NULL,
  ItemID NVARCHAR(50) NULL,
  ItemV NVARCHAR(255) NULL,
  ord INT NULL
);

CREATE TABLE IF NOT EXISTS DepTree (
  ID INT IDENTITY PRIMARY KEY,
  PID INT DEFAULT 0,
  name NVARCHAR(50) NULL,
  dwlevel INT NULL,
  dwOrder INT NULL,
  py NVARCHAR(50) NULL,
  dwIndex NVARCHAR(50) NULL,
  fullName NVARCHAR(1024) NULL,
  Code NVARCHAR(50) NULL
);

CREATE TABLE IF NOT EXISTS EqTypeTree (
  ID INT IDENTITY PRIMARY KEY,
  PID INT DEFAULT 0,
  name NVARCHAR(50) NULL,
  lev INT NULL,
  ord INT NULL,
  sindex NVARCHAR(50) NULL,
  fullName NVARCHAR(1024) NULL
);

CREATE TABLE IF NOT EXISTS FaultClass (
  ID INT IDENTITY PRIMARY KEY,
  PID INT DEFAULT 0,
  name NVARCHAR(50) NULL,
  lev INT NULL,
  ord INT NULL,
  sindex NVARCHAR(50) NULL,
  fullName NVARCHAR(1024) NULL,
  Code NVARCHAR(50) NULL,
  py NVARCHAR(50) NULL
);

CREATE TABLE IF NOT EXISTS EqParamType (
  ID INT IDENTITY PRIMARY KEY,
  PID INT DEFAULT 0,
  name NVARCHAR(50) NULL,
  lev INT NULL,
  ord INT NULL,
  sindex NVARCHAR(50) NULL,
  fullName NVARCHAR(1024) NULL,
  lineValues NVARCHAR(4000) NULL       -- newline-separated suggested values
);

-- Equipment.
CREATE TABLE IF NOT EXISTS Eq (
  id INT IDENTITY PRIMARY KEY,
  EqName NVARCHAR(255) NULL,
  Eqbh NVARCHAR(255) NULL,             -- unique code (QR / tag)
  ggxh NVARCHAR(255) NULL,
  sblb NVARCHAR(64) NULL,
  sblbid INT NULL,
  sblbIndex NVARCHAR(50) NULL,
  sblbM INT NULL,                      -- bit mask of the 设备标识 rows (bit 2^(ord-1))
  sblbMs NVARCHAR(255) NULL,
  Eqzt NVARCHAR(50) NULL,
  sydwName NVARCHAR(255) NULL,
  sydwid INT NULL,
  sydwIndex NVARCHAR(255) NULL,
  azdd NVARCHAR(255) NULL,
  gly NVARCHAR(50) NULL,
  sccs NVARCHAR(255) NULL,
  gys NVARCHAR(255) NULL,
  bz NVARCHAR(4000) NULL,
  resS1 NVARCHAR(255) NULL,
  resS2 NVARCHAR(255) NULL,
  resS3 NVARCHAR(255) NULL,
  resS4 NVARCHAR(255) NULL,
  resS5 NVARCHAR(255) NULL,
  resS6 NVARCHAR(255) NULL,
  resS7 NVARCHAR(255) NULL,
  resS8 NVARCHAR(255) NULL,
  resS9 NVARCHAR(255) NULL,
  resS10 NVARCHAR(255) NULL,
  resF FLOAT NULL,
  resDt DATETIME NULL,
  zcyz FLOAT NULL,
  zj_jz FLOAT NULL,
  gmsj DATETIME NULL,
  qysj DATETIME NULL,
  EqCount INT NULL,
  EqPice FLOAT NULL,
  jldw NVARCHAR(50) NULL,
  zcfzr NVARCHAR(255) NULL,
  PrevJdDt DATETIME NULL,
  NextJdDt DATETIME NULL,
  CreateTime DATETIME NULL
);

CREATE TABLE IF NOT EXISTS EqPic (
  id INT IDENTITY PRIMARY KEY,
  EqID INT NULL,
  LinkFile NVARCHAR(255) NULL,         -- path under /EQImages/
  CreateTime DATETIME NULL
);

CREATE TABLE IF NOT EXISTS EqParam (
  id INT IDENTITY PRIMARY KEY,
  eqid INT NULL,
  ParamName NVARCHAR(50) NULL,
  ParamValue NVARCHAR(255) NULL
);

-- Spare parts.
CREATE TABLE IF NOT EXISTS HP (
  id INT IDENTITY PRIMARY KEY,
  HPMC NVARCHAR(255) NULL,
  HPBM NVARCHAR(255) NULL,
  HPTBM NVARCHAR(255) NULL,            -- barcode
  GGXH NVARCHAR(255) NULL,
  LBS NVARCHAR(255) NULL,
  CurrKc DECIMAL(18, 4) DEFAULT 0,     -- stock
  JLDW NVARCHAR(50) NULL,
  CKCKJ DECIMAL(18, 4) NULL,           -- issue price
  HPSX DECIMAL(18, 4) NULL,
  HPXX DECIMAL(18, 4) NULL,
  SCCS NVARCHAR(255) NULL,
  BZ NVARCHAR(4000) NULL,
  ghzq NVARCHAR(50) NULL,              -- replacement period (history view)
  res1 NVARCHAR(255) NULL,
  res2 NVARCHAR(255) NULL,
  res3 NVARCHAR(255) NULL,
  res4 NVARCHAR(255) NULL,
  res5 NVARCHAR(255) NULL,
  res6 NVARCHAR(255) NULL,
  resd1 DATETIME NULL,
  resd2 DATETIME NULL
);

CREATE TABLE IF NOT EXISTS HpImage (
  id INT IDENTITY PRIMARY KEY,
  hpid INT NULL,
  ImageURL NVARCHAR(255) NULL,         -- file name under /Content/HpImages/ (and HpThumbImages/)
  CreateTime DATETIME NULL
);

CREATE TABLE IF NOT EXISTS EqParts (
  id INT IDENTITY PRIMARY KEY,
  EqID INT NULL,
  pjid INT NULL,
  sysl DECIMAL(18, 4) NULL
);

-- Faults / work orders. Stutas: 0 新故障, 1 审核中, 2 暂不处理, 3 列入计划, 4 等待维修,
-- 5 维修中, 6 维修完成待验证, 7 验证结束, 8 否决.
CREATE TABLE IF NOT EXISTS EqBug (
  id INT IDENTITY PRIMARY KEY,
  EqID INT NULL,
  FindTime DATETIME NULL,
  LogTime DATETIME NULL,
  BugDesc NVARCHAR(2048) NULL,
  BugLev NVARCHAR(50) NULL,
  LogMan NVARCHAR(50) NULL,
  LogManID INT NULL,
  BugSN NVARCHAR(50) NULL,
  DepIndex NVARCHAR(50) NULL,
  Gzlb NVARCHAR(255) NULL,
  DepName NVARCHAR(255) NULL,
  RepairGroup NVARCHAR(255) NULL,
  FaultClassIndex NVARCHAR(50) NULL,
  EqNameX NVARCHAR(255) NULL,
  EqbhX NVARCHAR(255) NULL,
  ggxhX NVARCHAR(255) NULL,
  Stutas INT DEFAULT 0,
  ActDesc NVARCHAR(1024) NULL,
  ConfirmTime DATETIME NULL,
  ConfirmMan NVARCHAR(50) NULL,
  Operator NVARCHAR(128) NULL,
  OperatorTel NVARCHAR(128) NULL,
  EqStatus NVARCHAR(128) NULL,         -- 停机待修 / 带病运行 / 其他
  EqPlace NVARCHAR(128) NULL,
  RepairMan NVARCHAR(255) NULL,        -- comma list of names
  RepairManID NVARCHAR(255) NULL,      -- comma list of user ids
  RankMark NVARCHAR(50) NULL,
  PoorRating NVARCHAR(255) NULL,
  VerifyOpinion NVARCHAR(1024) NULL,
  VerifyMan NVARCHAR(50) NULL,
  VerifyTime DATETIME NULL,
  Closed BIT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS RepairImage (
  id INT IDENTITY PRIMARY KEY,
  EqId INT NULL,
  eqBugId INT NULL,
  RepairId INT NULL,
  repairName NVARCHAR(255) NULL,       -- stored file name under /EQImages/EQrepairImg/
  imagePath NVARCHAR(255) NULL,
  FilePath NVARCHAR(255) NULL
);

CREATE TABLE IF NOT EXISTS RepairAudio (
  id INT IDENTITY PRIMARY KEY,
  EqId INT NULL,
  eqBugId INT NULL,
  AudioName NVARCHAR(255) NULL,        -- file name under /AudioEqBug/
  CreateTime DATETIME NULL
);

-- Repair records: of a fault (eqbugid), of a repair plan (planId) or stand-alone (kind).
CREATE TABLE IF NOT EXISTS Repair (
  id INT IDENTITY PRIMARY KEY,
  eqbugid INT NULL,
  planId INT NULL,
  kind NVARCHAR(20) NULL,              -- 'fault', 'plan', 'record'
  EqID INT NULL,
  wxdh NVARCHAR(50) NULL,
  sqr NVARCHAR(50) NULL,
  sxsj DATETIME NULL,
  wxbeginTime DATETIME NULL,
  wxtimeEnd DATETIME NULL,
  wxzt NVARCHAR(50) NULL,
  wxjb NVARCHAR(50) NULL,
  RepairGroup NVARCHAR(255) NULL,
  RepairMans NVARCHAR(255) NULL,
  wxyy NVARCHAR(1024) NULL,
  wtyy NVARCHAR(1024) NULL,
  wxfy DECIMAL(18, 4) NULL,
  isStop BIT DEFAULT 0,
  stopTime NVARCHAR(50) NULL,
  useTime DECIMAL(18, 4) NULL,
  gzlb NVARCHAR(255) NULL,
  FaultClassIndex NVARCHAR(50) NULL,
  FaultCause NVARCHAR(255) NULL,
  RepairRes1 NVARCHAR(255) NULL,
  RepairRes2 NVARCHAR(255) NULL
);

CREATE TABLE IF NOT EXISTS RepairUseTime (
  id INT IDENTITY PRIMARY KEY,
  eqbugid INT NULL,
  isStop BIT DEFAULT 0,
  lastTime DATETIME NULL,
  useTime DECIMAL(18, 4) NULL
);

CREATE TABLE IF NOT EXISTS ManWork (
  id INT IDENTITY PRIMARY KEY,
  repairId INT NULL,
  upkeepId INT NULL,
  manid INT NULL,
  name NVARCHAR(50) NULL,
  WorkHour DECIMAL(18, 4) NULL,
  WorkBegin DATETIME NULL,
  WorkEnd DATETIME NULL
);

CREATE TABLE IF NOT EXISTS RepairParts (
  id INT IDENTITY PRIMARY KEY,
  repairId INT NULL,
  pjid INT NULL,
  sl DECIMAL(18, 4) NULL,
  dj DECIMAL(18, 4) NULL,
  NewSn NVARCHAR(255) NULL,
  OldSn NVARCHAR(255) NULL
);

CREATE TABLE IF NOT EXISTS UpkeepParts (
  id INT IDENTITY PRIMARY KEY,
  upkeepId INT NULL,
  pjid INT NULL,
  sl DECIMAL(18, 4) NULL,
  dj DECIMAL(18, 4) NULL,
  NewSn NVARCHAR(255) NULL,
  OldSn NVARCHAR(255) NULL
);

-- Upkeep plans. jhType '0' = recurring every intervals days, else once; the window of the next
-- run is nextT .. nextEndT.
CREATE TABLE IF NOT EXISTS UpKeepPlan (
  id INT IDENTITY PRIMARY KEY,
  EqID INT NULL,
  wxjb NVARCHAR(50) NULL,
  RepairGroup NVARCHAR(255) NULL,
  jhType NVARCHAR(10) NULL,
  intervals INT NULL,
  prevT DATETIME NULL,
  nextT DATETIME NULL,
  nextEndT DATETIME NULL,
  ResJh1 NVARCHAR(255) NULL,           -- 部位
  ResJh2 NVARCHAR(255) NULL,           -- 标准
  wxry NVARCHAR(255) NULL,
  jhdesc NVARCHAR(1024) NULL,
  active BIT DEFAULT 1
);

CREATE TABLE IF NOT EXISTS UpKeep (
  id INT IDENTITY PRIMARY KEY,
  planId INT NULL,
  EqID INT NULL,
  wxdh NVARCHAR(50) NULL,
  WxTimeBegin DATETIME NULL,
  WxTimeEnd DATETIME NULL,
  wxzt NVARCHAR(50) NULL,
  wxjb NVARCHAR(50) NULL,
  RepairGroup NVARCHAR(255) NULL,
  RepairMans NVARCHAR(255) NULL,
  wxyy NVARCHAR(1024) NULL,
  wtyy NVARCHAR(1024) NULL,
  wxfy DECIMAL(18, 4) NULL,
  isStop BIT DEFAULT 0,
  stopTime NVARCHAR(50) NULL,
  useTime DECIMAL(18, 4) NULL
);

-- Repair plans (计划维修): same columns as UpKeepPlan (nextEndT unused).
CREATE TABLE IF NOT EXISTS RepairPlan (
  id INT IDENTITY PRIMARY KEY,
  EqID INT NULL,
  wxjb NVARCHAR(50) NULL,
  RepairGroup NVARCHAR(255) NULL,
  jhType NVARCHAR(10) NULL,
  intervals INT NULL,
  prevT DATETIME NULL,
  nextT DATETIME NULL,
  nextEndT DATETIME NULL,
  ResJh1 NVARCHAR(255) NULL,
  ResJh2 NVARCHAR(255) NULL,
  wxry NVARCHAR(255) NULL,
  jhdesc NVARCHAR(1024) NULL,
  active BIT DEFAULT 1
);

-- Inspection plans. WorkMen: comma list of the display names (xm) of the workers the plan is
-- for (empty = everyone).
CREATE TABLE IF NOT EXISTS InspectPlan (
  id INT IDENTITY PRIMARY KEY,
  Name NVARCHAR(50) NULL,
  DepID INT NULL,
  DepName NVARCHAR(50) NULL,
  DepIndex NVARCHAR(50) NULL,
  Places NVARCHAR(512) NULL,
  WorkGroup NVARCHAR(50) NULL,
  WorkMen NVARCHAR(512) NULL,
  UserIDs NVARCHAR(255) NULL,
  PrevDt DATETIME NULL,
  NextDt DATETIME NULL,
  EqCount INT NULL,
  Route NVARCHAR(512) NULL,
  Period INT NULL,
  PeriodUnit NVARCHAR(50) NULL,        -- 小时 / 天 / 周 / 月 / 年
  Degree NVARCHAR(50) NULL,
  Status INT NULL,
  ExpireDt DATETIME NULL,
  FaultCount INT NULL,
  MissCount INT NULL,
  Actived INT DEFAULT 1,
  PlanSN NVARCHAR(50) NULL,
  Creator NVARCHAR(50) NULL,
  CreateTime DATETIME NULL,
  Revisor NVARCHAR(50) NULL,
  ReviseTime DATETIME NULL,
  WeekExclude NVARCHAR(7) NULL,
  ExcludePolicy INT NULL
);

CREATE TABLE IF NOT EXISTS InspectPlanDetail (
  id INT IDENTITY PRIMARY KEY,
  PlanID INT NULL,
  EQID INT NULL,
  ModelID INT NULL,
  Caption NVARCHAR(255) NULL,
  Actions NVARCHAR(1024) NULL,
  ord INT NULL,
  Eqbh NVARCHAR(255) NULL,
  EqName NVARCHAR(255) NULL,
  EqGGXH NVARCHAR(255) NULL,
  EqDep NVARCHAR(255) NULL
);

-- ItemLogMode: 0 two choices, 1 pick list, 3 number, 4 text.
CREATE TABLE IF NOT EXISTS InspectPlanDetailItem (
  ItemID INT IDENTITY PRIMARY KEY,
  PlanID INT NULL,
  DetailID INT NULL,
  ModelID INT NULL,
  ItemName NVARCHAR(50) NULL,
  ItemLogMode INT NULL,
  ItemMax FLOAT NULL,
  ItemMin FLOAT NULL,
  SelItems NVARCHAR(512) NULL,         -- "A/B"
  ModelEdit BIT DEFAULT 0,
  Unit NVARCHAR(50) NULL,
  DefaulValue NVARCHAR(50) NULL
);

CREATE TABLE IF NOT EXISTS InspectRecord (
  id INT IDENTITY PRIMARY KEY,
  PlanID INT NULL,
  Name NVARCHAR(50) NULL,
  DepID INT NULL,
  DepName NVARCHAR(50) NULL,
  DepIndex NVARCHAR(50) NULL,
  Places NVARCHAR(512) NULL,
  WorkGroup NVARCHAR(50) NULL,
  WorkMan NVARCHAR(50) NULL,
  ExeDt DATETIME NULL,
  PlanTime DATETIME NULL,
  EqCount INT NULL,
  Route NVARCHAR(512) NULL,
  Degree NVARCHAR(50) NULL,
  FaultCount INT NULL,
  MissCount INT NULL,
  DealMode NVARCHAR(255) NULL,
  Actived INT NULL,
  Status INT NULL,
  Creator NVARCHAR(50) NULL,
  CreateTime DATETIME NULL,
  Revisor NVARCHAR(50) NULL,
  ReviseTime DATETIME NULL,
  UploadUserID INT NULL,
  UploadTime DATETIME NULL
);

CREATE TABLE IF NOT EXISTS InspectRecordDetail (
  id INT IDENTITY PRIMARY KEY,
  RecordID INT NULL,
  PlanID INT NULL,
  PlanDetailID INT NULL,
  EQID INT NULL,
  ModelID INT NULL,
  Caption NVARCHAR(255) NULL,
  Actions NVARCHAR(1024) NULL,
  FaultCount INT NULL,
  ImageURL NVARCHAR(255) NULL,
  MissCount INT NULL,
  TotalCount INT NULL,
  Status INT NULL,
  Eqbh NVARCHAR(255) NULL,
  EqName NVARCHAR(255) NULL,
  EqGGXH NVARCHAR(255) NULL,
  EqDep NVARCHAR(255) NULL,
  ord INT NULL
);

CREATE TABLE IF NOT EXISTS InspectRecordDetailItem (
  ItemID INT IDENTITY PRIMARY KEY,
  RecordID INT NULL,
  DetailID INT NULL,
  PlanID INT NULL,
  PlanItemID INT NULL,
  ModelID INT NULL,
  ItemName NVARCHAR(50) NULL,
  ItemLogMode INT NULL,
  ItemMax FLOAT NULL,
  ItemMin FLOAT NULL,
  ItemValue FLOAT NULL,
  ItemTextValue NVARCHAR(255) NULL,
  SelItems NVARCHAR(512) NULL,
  Remarks NVARCHAR(255) NULL,
  DefaulValue NVARCHAR(50) NULL,
  Unit NVARCHAR(50) NULL,
  FaultTag INT NULL
);

CREATE TABLE IF NOT EXISTS InspectRecordPic (
  id INT IDENTITY PRIMARY KEY,
  RecordID INT NULL,
  EqID INT NULL,
  CreateTime DATETIME NULL,
  LinkFile NVARCHAR(255) NULL          -- path under /EQImages/
);

-- Asset check (stock-take) plans. Eq_* = whether the field is to be checked. Status 0 未盘点,
-- else 盘点中; Surplus = details not yet checked.
CREATE TABLE IF NOT EXISTS CheckPlan (
  id INT IDENTITY PRIMARY KEY,
  PlanSN NVARCHAR(50) NULL,
  CheckName NVARCHAR(255) NULL,
  PlanTime DATETIME NULL,
  Status INT DEFAULT 0,
  Total INT DEFAULT 0,
  Surplus INT DEFAULT 0,
  UserName NVARCHAR(50) NULL,
  Eq_sydwName BIT DEFAULT 0,
  Eq_Eqzt BIT DEFAULT 0,
  Eq_azdd BIT DEFAULT 0,
  Eq_gly BIT DEFAULT 0,
  Eq_gys BIT DEFAULT 0,
  Eq_sccs BIT DEFAULT 0,
  Eq_zcyz BIT DEFAULT 0,
  Eq_zj_jz BIT DEFAULT 0,
  Eq_resS1 BIT DEFAULT 0,
  Eq_resS2 BIT DEFAULT 0,
  Eq_resS3 BIT DEFAULT 0,
  Eq_resS4 BIT DEFAULT 0,
  Eq_resS5 BIT DEFAULT 0,
  Eq_resS6 BIT DEFAULT 0,
  Eq_resS7 BIT DEFAULT 0,
  Eq_resS8 BIT DEFAULT 0,
  Eq_resS9 BIT DEFAULT 0,
  Eq_resS10 BIT DEFAULT 0,
  Eq_resF BIT DEFAULT 0,
  Eq_resDt BIT DEFAULT 0
);

-- One row per equipment of a check plan; Eq_* = the values found (originals come from Eq).
CREATE TABLE IF NOT EXISTS CheckPlanDetail (
  ID INT IDENTITY PRIMARY KEY,
  PlanID INT NULL,
  EqID INT NULL,
  Status INT DEFAULT 0,
  Change BIT DEFAULT 0,
  CheckUser NVARCHAR(50) NULL,
  CheckTime DATETIME NULL,
  LastTime DATETIME NULL,
  Remarks NVARCHAR(1024) NULL,
  Eq_sydwName NVARCHAR(255) NULL,
  Eq_Eqzt NVARCHAR(50) NULL,
  Eq_azdd NVARCHAR(255) NULL,
  Eq_gly NVARCHAR(50) NULL,
  Eq_gys NVARCHAR(255) NULL,
  Eq_sccs NVARCHAR(255) NULL,
  Eq_zcyz NVARCHAR(50) NULL,
  Eq_zj_jz NVARCHAR(50) NULL,
  Eq_resS1 NVARCHAR(255) NULL,
  Eq_resS2 NVARCHAR(255) NULL,
  Eq_resS3 NVARCHAR(255) NULL,
  Eq_resS4 NVARCHAR(255) NULL,
  Eq_resS5 NVARCHAR(255) NULL,
  Eq_resS6 NVARCHAR(255) NULL,
  Eq_resS7 NVARCHAR(255) NULL,
  Eq_resS8 NVARCHAR(255) NULL,
  Eq_resS9 NVARCHAR(255) NULL,
  Eq_resS10 NVARCHAR(255) NULL,
  Eq_resF NVARCHAR(50) NULL,
  Eq_resDt NVARCHAR(50) NULL
);

-- Versions offered by the update service (ApkUpdate_1_0). ApkUrl starting with "/" is a file
-- this server serves (Apk/<ApkName>), answered as http://<host the request named><ApkUrl>.
CREATE TABLE IF NOT EXISTS AppVersion (
  id INT IDENTITY PRIMARY KEY,
  Apktype NVARCHAR(50) NULL,
  Packname NVARCHAR(255) NULL,
  VersionCode INT NULL,
  VersionName NVARCHAR(50) NULL,
  UpdateTxt NVARCHAR(2048) NULL,
  ApkUrl NVARCHAR(512) NULL,
  ApkName NVARCHAR(255) NULL
);
