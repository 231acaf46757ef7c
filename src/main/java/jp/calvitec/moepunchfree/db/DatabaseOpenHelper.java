/*
 * Builds the app's SQLite database named VOICE and fills its voice table with a fixed list of rows
 * when the database is first created. The constructor passes the name and schema version 1 to
 * SQLiteOpenHelper. SQLiteOpenHelper calls onCreate only when the database file does not yet
 * exist. onCreate then creates the table and copies each entry of the datas array into it inside
 * one transaction. The array is read only there, so later edits to it reach only freshly created
 * databases.
 */
package jp.calvitec.moepunchfree.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "VOICE";
	/**
	 * Each inner array maps by position to one row: index 0 goes to name, 1 to file_name, 2 to
	 * checked and 3 to gat, and all of them are stored as text. Every row here starts with checked
	 * set to "1", while gat is either "1" or "0". Code that compares these columns is therefore
	 * comparing strings, not numbers.
	 */
	private String[][] datas = {
			{"3・2・1・Go！！", "s321go", "1", "1"},
			{"一起来练习吧♪", "isshonitore_ningu", "1", "1"},
			{"今天也要来吗？", "kyoumoyaruno", "1", "1"},
			{"你是最棒的！", "anatagaitiban", "1", "1"},
			{"很普通嘛", "futukamo", "1", "1"},
			{"我才不会表扬你呢！", "hometenante", "1", "1"},
			{"我才没有你很帅之类的想法呢。", "kakkoiinante", "1", "1"},
			{"这么强烈还是第一次呢！", "konnnanituyoinohajimete", "1", "1"},
			{"不加倍努力可是不行的哟！", "mottogannbannnakya", "1", "1"},
			{"我什么都不会再说了……", "mounanimoienai", "1", "0"},
			{"做得不错嘛！", "nakanakayarune", "1", "0"},
			{"好厉害♪", "sugoi", "1", "1"},
			{"好厉害！好厉害！好厉害！！", "sugoisugoi", "1", "1"},
			{"下次要更加努力才行！！", "tugihamottogannbattene", "1", "1"},
			{"嗯！做得不错呢！", "un_iipancidane", "1", "1"},
			{"你还真是弱呢", "yowayowasan", "1", "1"},
			{"1、2・1、2", "s1212", "1", "0"},
			{"加油啊！", "gannbatte", "1", "1"},
			{"嘿呀／／", "hanya", "1", "1"},
			{"做的不错啊。", "iipancidane", "1", "1"},
			{"不错！！", "iiyo", "1", "1"},
			{"好痛哦。", "itaiyo", "1", "1"},
			{"还不行！！", "madamada", "1", "1"},
			{"就是这样！！", "sonnnamonnnano", "1", "1"},
			{"就是这样。", "sonochosidayo", "1", "1"},
			{"停下！你刚刚在碰哪里！", "tyottodocosawatteruno", "1", "1"},
			{"是我变弱了吗・・？", "yowakunattekiteruyo", "1", "1"},
			{"做到啦！", "yattana", "1", "1"},
			{"这样不行啊。", "damedayo", "1", "1"},
			{"没事的！", "hekidamon", "1", "1"},
			{"好疼啊。", "itaiyo2", "1", "1"},
			{"没・・", "iyan", "1", "1"},
			{"好疼", "itai", "1", "0"},
			{"好、好疼", "i_itai", "1", "0"},
			{"更多更多！！", "mottomotto", "1", "0"},
			{"再来再来呀。", "mottoyatteiiyo", "1", "1"},
			{"啊嗯。", "a_nue", "1", "1"},
			{"更多、再陪我训练一会吧。", "motto_motto_watasiwo", "1", "1"},
			{"更多训练・・・", "mottosite", "1", "0"},
			{"再用力点！", "mottotuite", "1", "0"},
			{"呐、快点啊。", "ne_hayaku", "1", "0"},
			{"求你了、我还想要更多。", "onegaimottotuyoku", "1", "0"},
			{"好厉害！！", "sugo_i", "1", "0"},
			{"嗯", "an", "1", "0"},
			{"啊", "an2", "1", "0"},
			{"啊嗯嗯", "an_uun", "1", "0"},
			{"再、再用力些。", "motto_motto_tuite", "1", "0"},
			{"再、再用力些吧", "motto_mottosite", "1", "0"},
			{"再用力些", "mottotuyoku", "1", "0"},
			{"再用力！", "mottotuyoku2", "1", "0"},
			{"不行了、先停一下。", "moudamechottomatte", "1", "0"},
			{"太・・真是太强了", "tyo_tuyosugiruyo", "1", "0"},
			{"嗯・・好强力", "uu_tyo_tuyosugiruyo", "1", "0"},
			{"真是太厉害啦", "sugoi_ii", "1", "0"},
			{"等等", "chotto", "1", "0"},
			{"啊呜", "a_u_", "1", "0"},
			{"唔", "un", "1", "0"},
			{"嗯嗯・・", "un_un", "1", "0"},
			{"哇啊啊啊", "uwawawa", "1", "0"},
			{"啊哇哇哇", "uwawawa2", "1", "0"},
			{"笨蛋笨蛋！！", "bakabaka", "1", "0"},
			{"流汗了吗？", "iiasekaita", "1", "1"},
			{"下次再一起玩吧♪", "mataissyoni", "1", "1"},
			{"玩的开心吗？", "sukkirisita", "1", "1"},
			{"嗯嗯、玩的开心吗？", "ufufu_sukkirisita", "1", "1"},
			{"快点开始吧！", "dondoniko", "1", "1"},
			{"就保持这样。", "hanasanaiyounine", "1", "1"},
			{"快点！快点！", "hayakuhayaku", "1", "1"},
			{"快点呀。", "hayakuyatte", "1", "1"},
			{"你在训练的时候也考虑下我的感受呀！", "iyanayatunokotowo", "1", "1"},
			{"不继续了吗？", "moumadanano", "1", "1"},
			{"不想玩了吗？", "mouowattyauno", "1", "1"},
			{"尽情的游戏吧", "omoikkiritukidasite", "1", "1"},
			{"没力气？", "panchimada", "1", "1"},
			{"打起精神♪", "panchisiyouyo", "1", "1"},
			{"不能逃避不做不行。", "yaranainannte", "1", "1"},
			{"一定要回来哟。", "yaranainarakae", "1", "1"},
			{"我最不喜欢的就是弱小的人了", "yowamusinanka", "1", "1"}
	};
	
    public DatabaseOpenHelper(Context context){
        // The null factory selects the default cursor factory. The version 1 is compared with the
        // version stored in the file to decide whether onCreate or onUpgrade runs.
        super(context, DB_NAME, null, 1);
    }
 
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Wrapping the table creation and all inserts in one transaction makes the table appear
        // fully populated at once. If execSQL throws, endTransaction runs without the success mark
        // and everything is rolled back.
        db.beginTransaction();
        try{

            //テーブル作成
            StringBuilder sb = new StringBuilder();
            sb.append("create table voice (");
            // The _id name follows the Android convention that CursorAdapter and similar adapters
            // need to find row ids. On a fresh table, autoincrement gives the rows ids 1, 2, 3 in
            // array order.
            sb.append("_id integer primary key autoincrement not null,");
            sb.append("name text,");
            sb.append("file_name text,");
            sb.append("checked text,");
            sb.append("gat text");
            sb.append(")");
            db.execSQL(sb.toString());

            //データを登録
            for(String[] data: datas) {
                ContentValues values = new ContentValues();
                values.put("name", data[0]);
                values.put("file_name", data[1]);
                values.put("checked", data[2]);
                values.put("gat", data[3]);
                db.insert("voice", null, values);
            }

            // This must come after the last insert and before endTransaction. Without this mark,
            // endTransaction would roll back the whole creation, table included.
            db.setTransactionSuccessful();
        }finally{
            db.endTransaction();
        }
    }
 
    /**
     * Runs when the version passed to the constructor is higher than the one stored in the
     * database file. With an empty body, the existing table and its rows are left as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
 
    }
}
