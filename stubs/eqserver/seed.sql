-- Stand-in for the app's server (server replacement, stubs/eqserver): the seed data loaded
-- into an empty database (a registered unit, users, configuration rows, department, equipment
-- type and fault class trees, a little equipment, parts and plans, the update version row).
-- Rows get their ids in the order written (1, 2, 3 ...); references below rely on that.
-- Dates of plans are relative to the day the seed is loaded.

INSERT INTO Registration (RegName, ExpireDate) VALUES ('示例单位', NULL);

-- Users. password = lower-case hex MD5(plain + '#cd@drareno'):
-- admin / admin (every right), repair / 123456 (repair man, no dispatch, no equipment editing,
-- rights char 129 = '0': stock-take needs a scan).
INSERT INTO Users (UserName, password, xm, rights, RepairGroup, depid, Tel, IsRepairMan, AppointRight,
  AddRepairRecordRight, AddEqRight, ExecutePlanRight, PartsPicRight)
  VALUES ('admin', '00b83a8b9f5ee3018e0fcd6deab8fba6', '管理员', '11111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111', '机修组', '1,2,3,4', '13800000001', 1, 1, 1, 1, 1, 1);
INSERT INTO Users (UserName, password, xm, rights, RepairGroup, depid, Tel, IsRepairMan, AppointRight,
  AddRepairRecordRight, AddEqRight, ExecutePlanRight, PartsPicRight)
  VALUES ('repair', '3fc82d96169125a1a6b5f8579b2e2c31', '张师傅', '11111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111101111111111111111111111111111111111111111111111111111111111111111111111', '机修组', '2', '13800000002', 1, 0, 1, 0, 1, 0);

-- Configuration (tb_Conf on the handset).
INSERT INTO Conf (GID, ItemID, ItemV, ord) VALUES
  ('维修级别', '1', '小修', 1), ('维修级别', '2', '中修', 2), ('维修级别', '3', '大修', 3),
  ('维修状态', '1', '已完成', 1), ('维修状态', '2', '未完成', 2), ('维修状态', '3', '等待配件', 3),
  ('故障原因', '1', '操作不当', 1), ('故障原因', '2', '自然磨损', 2), ('故障原因', '3', '保养不良', 3), ('故障原因', '4', '其他', 4),
  ('保养级别', '1', '日常保养', 1), ('保养级别', '2', '一级保养', 2), ('保养级别', '3', '二级保养', 3),
  ('保养状态', '1', '已完成', 1), ('保养状态', '2', '未完成', 2),
  ('维修工段', '1', '机修组', 1), ('维修工段', '2', '电工组', 2),
  ('差评列表', '1', '维修不及时', 1), ('差评列表', '2', '服务态度差', 2), ('差评列表', '3', '维修质量差', 3),
  ('使用状况', '1', '在用', 1), ('使用状况', '2', '闲置', 2), ('使用状况', '3', '维修中', 3), ('使用状况', '4', '报废', 4),
  ('缺陷等级', '1', '一般', 1), ('缺陷等级', '2', '严重', 2), ('缺陷等级', '3', '紧急', 3),
  ('设备标识', '1', '特种设备', 1), ('设备标识', '2', '关键设备', 2), ('设备标识', '3', '计量器具', 3),
  ('自定义', '设备文本型1', '资产编号', 1), ('自定义', '设备文本型2', '出厂编号', 2),
  ('自定义', '设备数字型1', '额定功率', 11), ('自定义', '设备时间型1', '出厂日期', 12),
  ('自定义', '维修单文本型1', '维修部位', 13),
  ('自定义字段', '文本型1', '存放位置', 1), ('自定义字段', '文本型2', '品牌', 2),
  ('巡检可执行时间', '巡检可执行时间', '30', 1), ('巡检过期时间', '巡检过期时间', '50', 1),
  ('报修单隐藏项', '操作人电话', '操作人电话', 1),
  ('维修单隐藏项', '维修费用', '维修费用', 1);

-- Departments: 1 示例工厂 > 2 机修车间, 3 动力车间, 4 装配车间.
INSERT INTO DepTree (PID, name, dwlevel, dwOrder, py, dwIndex, fullName, Code) VALUES
  (0, '示例工厂', 1, 1, 'slgc', '001', '示例工厂', '001'),
  (1, '机修车间', 2, 1, 'jxcj', '001001', '示例工厂/机修车间', '001001'),
  (1, '动力车间', 2, 2, 'dlcj', '001002', '示例工厂/动力车间', '001002'),
  (1, '装配车间', 2, 3, 'zpcj', '001003', '示例工厂/装配车间', '001003');

-- Equipment types: 1 机械设备 > 2 车床, 3 铣床; 4 动力设备 > 5 空压机, 6 电机.
INSERT INTO EqTypeTree (PID, name, lev, ord, sindex, fullName) VALUES
  (0, '机械设备', 1, 1, '01', '机械设备'),
  (1, '车床', 2, 1, '0101', '机械设备/车床'),
  (1, '铣床', 2, 2, '0102', '机械设备/铣床'),
  (0, '动力设备', 1, 2, '02', '动力设备'),
  (4, '空压机', 2, 1, '0201', '动力设备/空压机'),
  (4, '电机', 2, 2, '0202', '动力设备/电机');

-- Fault classes: 1 机械故障 > 2 轴承损坏, 3 传动故障; 4 电气故障 > 5 电机过热, 6 线路短路; 7 其他.
INSERT INTO FaultClass (PID, name, lev, ord, sindex, fullName, Code, py) VALUES
  (0, '机械故障', 1, 1, '01', '机械故障', '01', 'jxgz'),
  (1, '轴承损坏', 2, 1, '0101', '机械故障/轴承损坏', '0101', 'zcsh'),
  (1, '传动故障', 2, 2, '0102', '机械故障/传动故障', '0102', 'cdgz'),
  (0, '电气故障', 1, 2, '02', '电气故障', '02', 'dqgz'),
  (4, '电机过热', 2, 1, '0201', '电气故障/电机过热', '0201', 'djgr'),
  (4, '线路短路', 2, 2, '0202', '电气故障/线路短路', '0202', 'xldl'),
  (0, '其他', 1, 3, '03', '其他', '03', 'qt');

-- Technical parameter names with suggested values (one per line).
INSERT INTO EqParamType (PID, name, lev, ord, sindex, fullName, lineValues) VALUES
  (0, '额定功率', 1, 1, '01', '额定功率', '5.5kW' + CHAR(10) + '7.5kW' + CHAR(10) + '11kW'),
  (0, '额定电压', 1, 2, '02', '额定电压', '220V' + CHAR(10) + '380V'),
  (0, '主轴转速', 1, 3, '03', '主轴转速', '');

-- Equipment 1..3.
INSERT INTO Eq (EqName, Eqbh, ggxh, sblb, sblbid, sblbIndex, sblbM, sblbMs, Eqzt, sydwName, sydwid, sydwIndex,
  azdd, gly, sccs, gys, bz, resS1, resS2, resF, resDt, CreateTime) VALUES
  ('普通车床', 'EQ-0001', 'CA6140', '车床', 2, '0101', 2, '关键设备', '在用', '机修车间', 2, '001001',
   '一号厂房', '张师傅', '示例机床厂', '示例供应商', '', 'ZC-0001', 'CC-2019-001', 7.5, '2019-05-01', CURRENT_TIMESTAMP),
  ('立式铣床', 'EQ-0002', 'X5032', '铣床', 3, '0102', 0, '', '在用', '机修车间', 2, '001001',
   '一号厂房', '张师傅', '示例机床厂', '示例供应商', '', 'ZC-0002', 'CC-2018-017', 7.5, '2018-03-15', CURRENT_TIMESTAMP),
  ('螺杆空压机', 'EQ-0003', 'LG-10/8', '空压机', 5, '0201', 1, '特种设备', '在用', '动力车间', 3, '001002',
   '空压站', '李工', '示例压缩机厂', '示例供应商', '', 'ZC-0003', 'CC-2020-102', 55, '2020-08-20', CURRENT_TIMESTAMP);

INSERT INTO EqParam (eqid, ParamName, ParamValue) VALUES
  (1, '额定功率', '7.5kW'), (1, '主轴转速', '10-1400r/min'), (3, '额定电压', '380V');

-- Spare parts 1..2 and their use on equipment.
INSERT INTO HP (HPMC, HPBM, HPTBM, GGXH, LBS, CurrKc, JLDW, CKCKJ, HPSX, HPXX, SCCS, BZ, ghzq, res1, res2) VALUES
  ('深沟球轴承', 'PJ-0001', '6901234567892', '6205-2RS', '轴承', 20, '个', 15.5, 100, 5, '示例轴承厂', '', '12个月', 'A-01货架', '示例'),
  ('三角皮带', 'PJ-0002', '6901234567885', 'B-1500', '皮带', 8, '根', 30, 50, 2, '示例橡胶厂', '', '6个月', 'A-02货架', '示例');

INSERT INTO EqParts (EqID, pjid, sysl) VALUES (1, 1, 2), (1, 2, 1), (3, 1, 1);

-- Inspection plan 1 (for everyone) on equipment 1 and 2, next run at the time of seeding.
INSERT INTO InspectPlan (Name, DepID, DepName, DepIndex, Places, WorkGroup, WorkMen, PrevDt, NextDt, EqCount, Route,
  Period, PeriodUnit, Degree, Status, ExpireDt, FaultCount, MissCount, Actived, PlanSN, Creator, CreateTime) VALUES
  ('机修车间日常点检', 2, '机修车间', '001001', '一号厂房', '机修组', '',
   DATEADD(DAY, -1, CAST(FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:00') AS DATETIME)),
   CAST(FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:00') AS DATETIME), 2, '普通车床-立式铣床',
   1, '天', '日常', 0, DATEADD(DAY, 365, CAST(CURRENT_DATE AS DATETIME)), 0, 0, 1, 'XJ-0001', '管理员', CURRENT_TIMESTAMP);

INSERT INTO InspectPlanDetail (PlanID, EQID, ModelID, Caption, ord, Eqbh, EqName, EqGGXH, EqDep) VALUES
  (1, 1, 1, '普通车床点检', 1, 'EQ-0001', '普通车床', 'CA6140', '机修车间'),
  (1, 2, 2, '立式铣床点检', 2, 'EQ-0002', '立式铣床', 'X5032', '机修车间');

INSERT INTO InspectPlanDetailItem (PlanID, DetailID, ModelID, ItemName, ItemLogMode, ItemMax, ItemMin, SelItems, ModelEdit, Unit, DefaulValue) VALUES
  (1, 1, 1, '外观清洁', 0, NULL, NULL, '正常/异常', 0, '', '正常'),
  (1, 1, 1, '油位', 1, NULL, NULL, '正常/偏低/缺油', 0, '', '正常'),
  (1, 1, 1, '主轴温度', 3, 60, 0, '', 0, '℃', ''),
  (1, 1, 1, '其他情况', 4, NULL, NULL, '', 0, '', ''),
  (1, 2, 2, '外观清洁', 0, NULL, NULL, '正常/异常', 0, '', '正常'),
  (1, 2, 2, '运行声音', 0, NULL, NULL, '正常/异常', 0, '', '正常');

-- Upkeep plans: 1 due today (window today .. today+2), 2 from tomorrow.
INSERT INTO UpKeepPlan (EqID, wxjb, RepairGroup, jhType, intervals, prevT, nextT, nextEndT, ResJh1, ResJh2, wxry, jhdesc, active) VALUES
  (1, '一级保养', '机修组', '0', 30, DATEADD(DAY, -30, CAST(CURRENT_DATE AS DATETIME)), CAST(CURRENT_DATE AS DATETIME),
   DATEADD(DAY, 2, CAST(CURRENT_DATE AS DATETIME)), '主轴箱', '换油、清洁', '张师傅', '每月一级保养', 1),
  (3, '日常保养', '机修组', '0', 7, DATEADD(DAY, -6, CAST(CURRENT_DATE AS DATETIME)), DATEADD(DAY, 1, CAST(CURRENT_DATE AS DATETIME)),
   DATEADD(DAY, 1, CAST(CURRENT_DATE AS DATETIME)), '空滤', '清洁空气滤芯', '张师傅', '每周清洁', 1);

-- Repair plan 1, due today (single run).
INSERT INTO RepairPlan (EqID, wxjb, RepairGroup, jhType, intervals, prevT, nextT, nextEndT, ResJh1, ResJh2, wxry, jhdesc, active) VALUES
  (2, '中修', '机修组', '1', 0, NULL, CAST(CURRENT_DATE AS DATETIME), NULL, '工作台', '导轨修复', '张师傅', '工作台导轨磨损修复', 1);

-- Asset check plan 1 over equipment 1..3.
INSERT INTO CheckPlan (PlanSN, CheckName, PlanTime, Status, Total, Surplus, UserName, Eq_sydwName, Eq_Eqzt, Eq_azdd, Eq_gly) VALUES
  ('PD-0001', '年度资产盘点', CAST(CURRENT_DATE AS DATETIME), 0, 3, 3, '管理员', 1, 1, 1, 1);

INSERT INTO CheckPlanDetail (PlanID, EqID, Status, Change) VALUES (1, 1, 0, 0), (1, 2, 0, 0), (1, 3, 0, 0);

-- The version row of the update service: the app's own versionCode (1), so a start offers no
-- update; a test of the update check inserts a newer row itself.
INSERT INTO AppVersion (Apktype, Packname, VersionCode, VersionName, UpdateTxt, ApkUrl, ApkName) VALUES
  ('EQ001', 'com.drareno.eqguantang', 1, '1.0', '1. 修正已知问题' + CHAR(10) + '2. 提升同步速度', '/Apk/EqApp.apk', 'EqApp.apk');
