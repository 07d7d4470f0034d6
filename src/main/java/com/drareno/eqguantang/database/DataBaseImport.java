/*
 * Builds the app's local SQLite schema through SQLiteOpenHelper, with onCreate and onOpen both
 * delegating to createTable, which issues one CREATE TABLE IF NOT EXISTS per table. Because onOpen
 * runs on every open, a table missing from an existing database file is added the next time the
 * file is opened, while tables already present keep their old columns. Table and column names come
 * partly from DataBaseHelper constants and partly from literals. The caller supplies the file
 * name, cursor factory and version.
 */
package com.drareno.eqguantang.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseImport extends SQLiteOpenHelper {
	
	/**
	 * Only hands the arguments to SQLiteOpenHelper; no file is opened and no table is created
	 * until getReadableDatabase or getWritableDatabase is first called.
	 */
	public DataBaseImport(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Runs only when the file has no schema version yet; the framework then also calls onOpen
	 * during the same open, so on a fresh file createTable runs twice and the second pass changes
	 * nothing because each statement uses IF NOT EXISTS.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	/**
	 * Runs on every open, after any onCreate or onUpgrade, so a table added to createTable is also
	 * created in database files that already exist.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		createTable(db);
	}

	/**
	 * Each statement runs on its own with no surrounding transaction: a failing one throws
	 * SQLException out of onCreate or onOpen, leaving earlier tables created and later ones
	 * missing. No FOREIGN KEY clauses are declared, so statement order carries no dependency, and
	 * SQLite does not check any of the id columns that link tables.
	 */
	private void createTable(SQLiteDatabase db){
		// SQLite ignores the lengths in types such as nvarchar(255) and maps each type name to an
		// affinity (nvarchar and varchar to TEXT, int to INTEGER, float to REAL, smalldatetime and
		// datetime to NUMERIC), so a 300-character EqName is stored whole. A column added here
		// never reaches an existing tb_Eq, because IF NOT EXISTS skips the whole statement.
		db.execSQL("CREATE TABLE IF NOT EXISTS " +DataBaseHelper.TB_Eq+" ("
				+DataBaseHelper.ID+" INTEGER   PRIMARY KEY   not null,"
				+DataBaseHelper.EqName+" nvarchar(255) NULL,"
				+DataBaseHelper.Eqbh+" nvarchar(255) NULL,"
				+DataBaseHelper.ggxh+" nvarchar(255) NULL,"
				+DataBaseHelper.sccs+" nvarchar (255) NULL,"
				+DataBaseHelper.sydwid+" int NULL,"
				+DataBaseHelper.sydwName+" nvarchar(255) NULL,"
				+DataBaseHelper.azdd+" nvarchar(255) NULL,"
				+DataBaseHelper.Eqzt+" nvarchar(50) NULL,"
				+DataBaseHelper.gly+" nvarchar(50) NULL,"
				+DataBaseHelper.gmsj+" smalldatetime  NULL,"
				+DataBaseHelper.sblb+" nvarchar(64) NULL,"
				+DataBaseHelper.sblbid+"   int  NULL,"
				+DataBaseHelper.bz+"   nvarchar (4000) NULL,"
				+DataBaseHelper.resS1+"   nvarchar (50) NULL,"
				+DataBaseHelper.resS2+"   nvarchar (50) NULL,"
				+DataBaseHelper.resS3+"   nvarchar (50) NULL,"
				+DataBaseHelper.resS4+"   nvarchar (50) NULL,"
				+DataBaseHelper.resS5+"   nvarchar (50) NULL,"
				+DataBaseHelper.resS6+"   nvarchar (50) NULL,"
				+DataBaseHelper.resS7+"   varchar (255) NULL,"
				+DataBaseHelper.resS8+"   varchar (255) NULL,"
				+DataBaseHelper.resS9+"   varchar (255) NULL,"
				+"resS10"+"   varchar (255) NULL,"
				+DataBaseHelper.resF+"   float  NULL,"
				+DataBaseHelper.resDt+"   smalldatetime  NULL,"
				+DataBaseHelper.zj_ff+"   int  NULL,"
				+DataBaseHelper.zj_nx +"   int  NULL,"
				+"zj_jcl"+"   float  NULL,"
				+DataBaseHelper.zj_by+"   float  NULL,"
				+DataBaseHelper.zj_lj+"   float  NULL,"
				+DataBaseHelper.zj_jz+"   float  NULL,"
				+DataBaseHelper.EqCount +"   int  NULL,"
				+DataBaseHelper.EqPice +"   float  NULL,"
				+DataBaseHelper.zcyz+"   float  NULL,"
				+DataBaseHelper.jldw+"   nvarchar (50) NULL,"
				+DataBaseHelper.qysj+"   smalldatetime  NULL,"
				+DataBaseHelper.sblbM +"   int  NULL,"
				+DataBaseHelper.sbpy +"   nvarchar (50) NULL,"
				+DataBaseHelper.sydwIndex+"   nvarchar (255) NULL,"
				+DataBaseHelper.gys+"   varchar (255) NULL,"
				+DataBaseHelper.zcfzr+"   varchar (255) NULL,"
				+DataBaseHelper.ord+"   int  NULL,"
				+DataBaseHelper.jdzq+"   int  NULL,"
				+DataBaseHelper.PrevJdDt+"   datetime  NULL,"
				+"NextJdDt"+"   datetime  NULL,"
				+DataBaseHelper.sblbIndex+"   varchar (50) NULL,"
				+DataBaseHelper.JdzqUnit+"   varchar (50) NULL,"
				+DataBaseHelper.CreateTime+"   datetime  NULL,"
				+DataBaseHelper.GlyID +"   int  NULL,"
				+DataBaseHelper.PID +"   int  NULL,"
				+DataBaseHelper.wxfzr +"   varchar (50) NULL,"
				+DataBaseHelper.zcbm +"   varchar (50) NULL,"
				+DataBaseHelper.zczmlb +"   varchar (50) NULL,"
				+DataBaseHelper.gljb +"   varchar (50) NULL,"
				+DataBaseHelper.deltag+" int NULL,"
				+DataBaseHelper.uid+" int NULL,"
				+DataBaseHelper.gid+" int NULL,"
				+DataBaseHelper.PrevBysj+" datetime NULL,"
				+DataBaseHelper.PrevWxsj+" datetime NULL,"
				+DataBaseHelper.sblbMs+" varchar(255) NULL"
 		+")");
		
		// id is a rowid alias without AUTOINCREMENT, so rows keep the id the inserting code
		// supplies, and a second insert with the same id fails on the primary key unless a
		// conflict clause such as REPLACE is used.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+DataBaseHelper.TB_Conf+" ("
				+DataBaseHelper.ID+" INTEGER   PRIMARY KEY   not null,"
				+DataBaseHelper.GID+" NVARCHAR(50) null,"
				+DataBaseHelper.ItemID+" NVARCHAR(50) null,"
				+DataBaseHelper.ItemV+" NVARCHAR(255) null,"
				+DataBaseHelper.ord+" INTEGER null" 
				+")");
	
		// Column names here are literals rather than DataBaseHelper constants; ID still matches
		// DataBaseHelper.ID because SQLite compares column names without regard to case.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+DataBaseHelper.TB_DepTree+" ("
				+"ID INTEGER   PRIMARY KEY   not null,"
				+"py nvarchar(50) null,"
				+"name nvarchar(50) null,"
				+"dwlevel INTEGER(4) null,"
				+"fullName varchar(1024) null,"
				+"PID INTEGER(4) null,"
				+"dwOrder INTEGER(4) null,"
						+"code varchar(50) null,"
						+"dwIndex nvarchar(50) null" 
				+")");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS "+DataBaseHelper.TB_EqTypeTree+" ("
				+"ID INTEGER   PRIMARY KEY   not null,"
				+"name nvarchar(50) null,"
				+"lev INTEGER(4) null,"
				+"fullName varchar(1024) null,"
				+"PID INTEGER(4) null,"
				+"ord INTEGER(4) null,"
				+"sindex nvarchar(50) null"  
				+")"); 
		
		// decimal(18, 8) gets NUMERIC affinity, so the text 12.50 is stored as the REAL 12.5
		// rather than keeping eight declared decimals. CurrKC is the only column here with a
		// default, so a row inserted without it reads 0 while other omitted columns read NULL.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+DataBaseHelper.TB_HP+" ("
				+DataBaseHelper.ID+" INTEGER   PRIMARY KEY   not null,"
				+"HPMC NVARCHAR(255) null," 
				+"HPBM NVARCHAR(255) null,"
				+"HPTM NVARCHAR(255) null,"
				+"GGXH NVARCHAR(255) null,"
				+"JLDW NVARCHAR(50) null,"
				+"SCCS NVARCHAR(255) null,"
				+"JLDW2 NVARCHAR(50) null,"
				+"LBS NVARCHAR(255) null,"
				+"LBID INTEGER(4) null,"
				+"RKCKJ decimal(18, 8) null,"//入库参考价 
				+"KCJSJ decimal(18, 8) NULL,"//库存结算价
				+"GMCKJ decimal(18, 8) NULL,"//购买参考价 
				+"DQCK decimal(18, 8) NULL,"//当前参考价
				+"CKCKJ decimal(18, 8) null,"//出库参考加
				+"HPSX decimal(18, 8) null,"//警戒上限 
				+"HPXX decimal(18, 8) null,"//警戒下限 
				+"BZ ntext(16) null," 
				+"CBJSID int NULL," 
				+"HPTBM nvarchar(255) NULL," 
				+"HPPY nvarchar(50) NULL," 
				+"CurrKC decimal(18, 8) DEFAULT 0," 
				+"LBIndex VARCHAR(255) NULL," 
				+"CurrJz decimal(18, 8) NULL," 
				+"CurrDj decimal(18, 8) NULL," 
				+"timeLimit int NULL," 
				+"cost decimal(18, 8) NULL,"//成本
				+"CKCKJ2 float(8) null,"//浮动率
				+"BigNum decimal(18, 8) null,"//最小包装量
				+"ImageUrl VARCHAR(255) NULL,"//预留字段 
				+"res1 VARCHAR(255) NULL,"//预留字段 
				+"res2 VARCHAR(255) NULL,"//预留字段 
				+"res3 VARCHAR(255) NULL,"//预留字段 
				+"res4 VARCHAR(255) NULL,"//预留字段 
				+"res5 VARCHAR(255) NULL,"//预留字段
				+"res6 VARCHAR(255) NULL,"//预留字段
				+"resd1 datetime NULL,"//预留字段 
				+"resd2 datetime NULL," 
				+"ydKc decimal(18, 8) NULL,"//余量
				+"cgKc decimal(18, 8) NULL,"//采购量
				+"kcje decimal(18, 8) NULL,"//库存金额
				+"ord int NULL,"//排序
				+"cbsf int NULL,"//成本算法
				+"GYS nvarchar(255) NULL"//供应商

				+")");
		
		// AUTOINCREMENT makes SQLite issue ids above any ever used, tracked in sqlite_sequence, so
		// a deleted id is not handed out again; the same holds for each later table declared with
		// AUTOINCREMENT.
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_EqParts (id INTEGER   PRIMARY KEY   AUTOINCREMENT,pjid INTEGER null,EqID INTEGER null,sysl INTEGER null)");
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_EqParam (id INTEGER   PRIMARY KEY   not null,eqid INTEGER null,ParamName varchar(50) NULL,ParamValue varchar(255) NULL,ParamCkz varchar(50) NULL,ParamValueFloat float NULL,ParamValueText varchar(255) NULL)");
		 db.execSQL("CREATE TABLE IF NOT EXISTS tb_FaultClass (ID INTEGER   PRIMARY KEY   not null," +
		 		"code varchar(50) null,"
				+"name nvarchar(50) null,"
				+"lev INTEGER(4) null,"
				+"fullName varchar(1024) null,"
				+"PID INTEGER(4) null,"
				+"ord INTEGER(4) null,"
				+"py nvarchar(50) null,"
				+"sindex nvarchar(50) null"  
				+")"); 
		 
		 // SQLite has no boolean type; Closed, declared bit, gets NUMERIC affinity and simply
		 // holds the value written to it.
		 db.execSQL("CREATE TABLE IF NOT EXISTS tb_EqBug (id INTEGER   PRIMARY KEY   AUTOINCREMENT," +
		 		"EqID INTEGER NULL,"
				+"FindTime datetime NULL,"
				+"LogTime datetime NULL,"
				+"BugDesc varchar(2048) NULL,"
				+"BugLev varchar(50) NULL,"
				+"LogMan varchar(50) NULL,"
				+"ConfirmTime datetime NULL,"
				+"ConfirmMan varchar(50) NULL,"
				+"BugSN varchar(50) NULL,"
				+"WxSn varchar(50) NULL,"
				+"Wxid varchar(50) NULL,"
				+"Stutas INTEGER NULL,"
				+"TJStatus INTEGER NULL,"
				+"ActDesc varchar(1024) NULL,"
				+"ClearConfirmMan varchar(50) NULL,"
				+"ClearConfirmTime datetime NULL,"
				+"Closed bit NULL,"
				+"Jhid INTEGER NULL,"
				+"DepIndex varchar(50) NULL,"
				+"RepairMan varchar(255) NULL," 
				+"RepairManID varchar(255) NULL," 
				+"LogManID INTEGER NULL," 
				+"Gzlb varchar(255) NULL,"
				+"DepName varchar(255) NULL," 
				+"RepairGroup varchar(255) NULL," 
				+"FaultClassIndex varchar(50) NULL," 
				+"PoorRating varchar(255) NULL,"
				+"RankMark varchar(50) NULL," 
				+"EqNameX varchar(255) NULL," 
				+"EqbhX varchar(255) NULL," 
				+"ggxhX varchar(255) NULL," 
				+"Operator varchar(128) NULL," 
				+"OperatorTel varchar(128) NULL," 
				+"EqStatus varchar(128) NULL," 
				+"EqPlace varchar(128) NULL" 

				+")");
		 
		 // Shares its column layout with tb_RepairAudio below, differing only in the repairName
		 // and imagePath column names.
		 db.execSQL("CREATE TABLE IF NOT EXISTS tb_RepairImage (id INTEGER   PRIMARY KEY   AUTOINCREMENT," //本地id
					+"EqId INTEGER NULL,"
					+"eqBugId INTEGER NULL,"//故障id
					+"RepairId INTEGER NULL,"//RefID正常的上传图片后服务器返回给的值
					+"webId INTEGER NULL,"
					+"status INTEGER NULL,"	//1.上传失败；2.上传成功
					+"repairName varchar(100) NULL,"
					+"imagePath varchar(200) NULL,"//图片完整路径
					+"FilePath varchar(200) NULL"//本地文件路径 
					+")");
		 
		 // EqId, eqBugId, RepairId and webId are plain INTEGER columns that SQLite does not check
		 // against any other table.
		 db.execSQL("CREATE TABLE IF NOT EXISTS tb_RepairAudio (id INTEGER   PRIMARY KEY   AUTOINCREMENT," //本地id
					+"EqId INTEGER NULL,"
					+"eqBugId INTEGER NULL,"//故障id
					+"RepairId INTEGER NULL,"//RefID正常的上传音频后服务器返回给的值
					+"webId INTEGER NULL,"
					+"status INTEGER NULL,"	//1.上传失败；2.上传成功
					+"AudioName varchar(100) NULL,"
					+"AudioPath varchar(200) NULL,"//音频完整路径
					+"FilePath varchar(200) NULL"//本地文件路径 
					+")");
		 
		 
		 db.execSQL("CREATE TABLE IF NOT EXISTS tb_EqPic (id INTEGER   PRIMARY KEY   not null,EqId INTEGER NULL,LinkFile varchar(255) NULL" 
				 	+")");
		 
		 // Plan rows take their id from the inserting code (no AUTOINCREMENT), unlike
		 // tb_EqInspectRecord further down, whose ids SQLite assigns when none is given.
		 db.execSQL("CREATE TABLE IF NOT EXISTS tb_EqInspectPlan (id INTEGER   PRIMARY KEY   not null,"
				+"Name varchar(50) NULL,"
				+"DepID INTEGER(4) NULL,"
				+"DepName varchar(50) NULL,"
				+"Places varchar(512) NULL,"
				+"WorkGroup varchar(50) NULL,"
				+"PrevDt datetime NULL,"
				+"EqCount INTEGER(4) NULL,"
				+"NextDt datetime NULL,"
				+"Route varchar(512) NULL,"
				+"Period INTEGER(4) NULL,"
				+"PeriodUnit varchar(50) NULL,"
				+"Degree varchar(50) NULL,"
				+"Status int NULL,"
				+"ExpireDt datetime NULL,"
				+"FaultCount INTEGER NULL,"
				+"MissCount INTEGER NULL,"
				+"Actived INTEGER(1) NULL,"
				+"PlanSN varchar(50) NULL,"
				+"Creator varchar(50) NULL,"
				+"CreateTime datetime NULL,"
				+"Revisor varchar(50) NULL,"
				+"ReviseTime datetime NULL,"
				+"DepIndex varchar(50) NULL,"
				+"UserIDs varchar(255) NULL,"
				+"WeekExclude varchar(7) NULL,"
				+"ExcludePolicy int NULL"
				+")");
		 
		 db.execSQL("CREATE TABLE IF NOT EXISTS tb_EqInspectPlanDetails (id INTEGER   PRIMARY KEY   not null,ModelID INTEGER NULL,EQID INTEGER NULL,PlanID INTEGER NULL,Caption varchar(255) NULL,Actions varchar(1024) NULL,"
				+"ord INTEGER NULL,"
				+"Eqbh varchar(255) NULL,"
				+"EqName varchar(255) NULL,"
				+"EqGGXH varchar(255) NULL,"
				+"EqDep varchar(255) NULL"
				+")");  
		 
		 // Keyed by ItemID rather than id, so a query on an id column finds none here; DetailID
		 // and PlanID are plain integers with no declared reference.
		 db.execSQL("CREATE TABLE IF NOT EXISTS tb_EqInspectPlanDetailItems (ItemID INTEGER   PRIMARY KEY   not null,ModelID INTEGER NULL,ItemName varchar(50) NULL,ItemLogMode int NULL,ItemMax float NULL,ItemMin float NULL,SelItems varchar(512) NULL,PlanID INTEGER NULL,DefaulValue varchar(50) NULL,Unit varchar(50) NULL,ModelEdit bit NULL,DetailID INTEGER(4) NULL"
				 +")");
		 
		 // PlanID is an ordinary int column, so a record row can hold a plan id that
		 // tb_EqInspectPlan does not contain.
		 db.execSQL("CREATE TABLE IF NOT EXISTS tb_EqInspectRecord (id INTEGER   PRIMARY KEY   AUTOINCREMENT,Name varchar(50) NULL,PlanID int NULL,DepID INTEGER(4) NULL,DepName varchar(50) NULL," 
				+"Places varchar(512) NULL,"
				+"WorkGroup varchar(50) NULL,"
				+"WorkMan varchar(50) NULL,"
				+"ExeDt datetime NULL,"
				+"EqCount INTEGER(4) NULL,"
				+"Route varchar(512) NULL,"
				+"Degree varchar(50) NULL,"
				+"FaultCount INTEGER(4) NULL,"
				+"MissCount INTEGER(4) NULL,"
				+"DealMode varchar(255) NULL,"
				+"Actived INTEGER(1) NULL,"
				+"Status int NULL,"
				+"Creator varchar(50) NULL,"
				+"UploadStatus int NULL,"
				+"CreateTime datetime NULL,"
				+"Revisor varchar(50) NULL,"
				+"ReviseTime datetime NULL,"
				+"DepIndex varchar(50) NULL,"
				+"PlanTime datetime NULL"
				
				 +")");
		 
		 // RecordID and PlanDetailID carry plain integer values with no declared reference, so
		 // deleting a tb_EqInspectRecord row does not remove detail rows that hold its id.
		 db.execSQL("CREATE TABLE IF NOT EXISTS tb_EqInspectRecordDetails (id INTEGER   PRIMARY KEY   AUTOINCREMENT,ModelID INTEGER NULL,EQID INTEGER NULL,PlanID INTEGER(4) NULL,RecordID INTEGER(4) NULL,Caption varchar(255) NULL,Actions varchar(1024) NULL,ImageURL varchar(255) NULL,FaultCount INTEGER NULL,MissCount INTEGER NULL,TotalCount INTEGER NULL,PlanDetailID INTEGER NULL,Status INTEGER NULL"
				+",Eqbh varchar(255) NULL"
				+",EqName varchar(255) NULL"
				+",ord INTEGER NULL"
				+",EqGGXH varchar(255) NULL"
				+",EqDep varchar(255) NULL"
				 +")");
		 
		 // ItemValue has REAL affinity and ItemTextValue TEXT affinity: the text 3 written into
		 // ItemValue is stored as 3.0, while the same value in ItemTextValue stays the text 3.
		 db.execSQL("CREATE TABLE IF NOT EXISTS tb_EqInspectRecordDetailItems (ItemID INTEGER   PRIMARY KEY   AUTOINCREMENT,ItemName varchar(50) NULL,ItemLogMode int NULL,ModelID INTEGER NULL,ItemMax float NULL,ItemMin float NULL,ItemValue float NULL,ItemTextValue varchar(255) NULL,SelItems varchar(512) NULL,PlanID INTEGER NULL,RecordID INTEGER NULL,PlanItemID INTEGER NULL,DefaulValue varchar(50) NULL,Remarks varchar(50) NULL,Unit varchar(50) NULL,FaultTag int NULL,DetailID INTEGER(4) NULL,cacheResult varchar(255) NULL"
				 +")");
		 			
		 
		 // INTEGER(1) is an ordinary INTEGER column; the (1) does not limit UploadStatus to one
		 // digit.
		 db.execSQL("CREATE TABLE IF NOT EXISTS tb_EqInspectRecordPic (id INTEGER   PRIMARY KEY   AUTOINCREMENT,RecordID INTEGER NULL,DetailID INTEGER NULL,WebRecordID INTEGER NULL,CreateTime datetime NULL,EqID INTEGER NULL,LinkFile varchar(255) NULL,UploadStatus INTEGER(1) NULL"
				 +")");
		 
		 // Holds a name plus six datetime columns Time1 to Time6 per row; with NUMERIC affinity, a
		 // text timestamp stays text while a number is stored as a number.
		 db.execSQL("CREATE TABLE IF NOT EXISTS tb_Time (id INTEGER   PRIMARY KEY   AUTOINCREMENT,name varchar(50) NULL,Time1 datetime NULL,Time2 datetime NULL,Time3 datetime NULL,Time4 datetime NULL,Time5 datetime NULL,Time6 datetime NULL"
				 			+")");
		 db.execSQL("CREATE TABLE IF NOT EXISTS tb_Login (id INTEGER   PRIMARY KEY   AUTOINCREMENT,name varchar(50) NULL,password varchar(50) NULL,LastTime datetime NULL,URL varchar(50) NULL,EXT1 varchar(50) NULL,EXT2 varchar(50) NULL,EXT3 varchar(50) NULL,EXT4 varchar(50) NULL"
				 			+")");
		 
		 db.execSQL("CREATE TABLE IF NOT EXISTS tb_HistorySearch (id INTEGER   PRIMARY KEY   AUTOINCREMENT,name varchar(50) NULL,value varchar(50) NULL,"
		 +	"LastTime datetime NULL,EXT1 varchar(50) NULL,EXT2 varchar(50) NULL,EXT3 varchar(50) NULL"+")");
		 // eqbugId has TEXT affinity, so an integer written to it is stored as text.
		 db.execSQL("CREATE TABLE IF NOT EXISTS tb_EqBugTime (id INTEGER   PRIMARY KEY   AUTOINCREMENT,eqbugId varchar(50) NULL,isStop varchar(2) NULL,"
				 +	"LastTime datetime NULL,useTime varchar(50) NULL,EXT1 varchar(50) NULL,EXT2 varchar(50) NULL,EXT3 varchar(50) NULL,EXT4 varchar(50) NULL"+")");
	}
	
	/**
	 * Runs when the constructor's version is higher than the file's stored version. With an empty
	 * body, the only schema change an existing file receives is a whole table that onOpen's
	 * createTable finds missing. A lower version goes to SQLiteOpenHelper's onDowngrade, which
	 * throws by default.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
