/*
 * Stores and reads voice rows in an SQLite table named voice through one shared instance.
 * initVoiceDaoWithContext must run before any query or write, because every one of them uses the
 * db field it opens; closeDB clears both fields so a later init opens them again. save inserts or
 * updates a row and then reads it back by id through getVoiceWithId. Every query turns its rows
 * into Voice objects through getVoice. The static voiceIdToFileName maps raw sound resource ids to
 * file names without touching the database.
 */
package jp.calvitec.moepunchfree.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.calvitec.moepunchfree.R;

public class VoiceDao
{
	/**
	 * Created when the class loads; the private constructor keeps it the only instance, so helper
	 * and db are shared by every caller.
	 */
	private static VoiceDao instance = new VoiceDao();
	private DatabaseOpenHelper helper = null;
	private SQLiteDatabase db = null;
	
	private VoiceDao() 
	{
	}
	
	public static VoiceDao getInstance()
	{
		return instance;
	}
	
	public void initVoiceDaoWithContext(Context context)
	{
		// The check is on helper, so repeated calls reuse the open connection; once closeDB sets
		// helper back to null, the next call opens a new one.
		if ( helper == null )
		{
			this.helper = new DatabaseOpenHelper(context);
			// This one writable database serves both the queries and the writes below.
			this.db = this.helper.getWritableDatabase();
		}
	}
	
	public void closeDB()
	{
		if ( this.db != null )
		{
			// Closes the database before its helper, then nulls both so the guard in
			// initVoiceDaoWithContext lets a later call reopen.
			this.db.close();
			this.helper.close();
			this.db = null;
			this.helper = null;
		}
	}
	
	public Voice save(Voice voice)
	{
		if ( this.helper == null )
			Log.i("", "エラー！ heplerがnull");
		
		if ( this.db == null )
			Log.i("", "エラー！ dbがnull");
			
		
		// _id is never put, so an insert lets SQLite assign it and an update leaves it unchanged.
		ContentValues values = new ContentValues();
        
        values.put("name", voice.getName());
        values.put("file_name", voice.getFileName());
        values.put("checked", voice.getChecked());
        values.put("gat", voice.getGat());
        
        Long rowid = voice.getRowid();

        // A null rowid means the Voice has not been stored yet; insert returns the new row id, for
        // example 7, which is then used for the read-back.
        if ( rowid == null )
        {
        	rowid = this.db.insert("voice", null, values);
        }
        else
        { 
            // Finds the row by its _id and overwrites name, file_name, checked and gat with the
            // values above.
            this.db.update("voice", values, "_id=?",
            	new String[]{String.valueOf(rowid)});
        }
        
        // Reading back from the database gives the caller the row as stored, including the id
        // assigned on insert; the Voice passed in still holds a null rowid after an insert.
        return this.getVoiceWithId(rowid);
	}
	
	public Voice getVoiceWithId(Long rowid)
	{
		if ( this.helper == null )
			Log.i("", "エラー！ heplerがnull");
		
		if ( this.db == null )
			Log.i("", "エラー！ dbがnull");
		
		// A null column list selects all columns, which getVoice then reads by position.
		Cursor c = this.db.query(
			"voice",
			null,
			"_id=?",
			new String[]{String.valueOf(rowid)},
			null,
			null,
			null);
		 
		// The id passed in must exist, because getVoice reads from whatever row the cursor lands
		// on here.
		c.moveToFirst();
		Voice voice = getVoice(c);
		c.close();
		return voice;
	}
	
	public Voice getVoiceWithFileName(String fileName)
	{
		if ( this.helper == null )
			Log.i("", "エラー！ heplerがnull");
		
		if ( this.db == null )
			Log.i("", "エラー！ dbがnull");
		
		Cursor c = this.db.query(
			"voice",
			null,
			"file_name=?",
			new String[]{fileName},
			null,
			null,
			null);
		 
		// If several rows share the file name, only the first one the query returns is used.
		c.moveToFirst();
		Voice voice = getVoice(c);
		c.close();
		return voice;
	}
	
	/**
	 * Reads columns by index 0 to 4, so it relies on the table's column order being _id, name,
	 * file_name, checked, gat.
	 */
	private Voice getVoice(Cursor c)
	{
		Voice voice = new Voice();
        voice.setRowid(c.getLong(0));
        voice.setName(c.getString(1));
        voice.setFileName(c.getString(2));
        voice.setChecked(c.getInt(3));
        voice.setGat(c.getInt(4));
        
        return voice;
	}
	
	public List<Voice> list()
	{
		// Returns every row, in ascending _id order.
		Cursor c = this.db.query(
			"voice",
			null,
			null,
			null,
			null,
			null,
			"_id");
		 
		List<Voice> voiceList = new ArrayList<Voice>();
		// On an empty table moveToFirst leaves the cursor after the last row, the loop never runs
		// and an empty list is returned.
		c.moveToFirst();
		while (!c.isAfterLast()) 
		{
			voiceList.add(getVoice(c));
			c.moveToNext();
		}
		c.close();
		
		return voiceList;
	}
	
	// チェック済みかつGATのVoiceのファイル名の配列を返す
		public String[] getGatAndCheckedVoiceFileNamesArray()
		{
			// Both filter values are bound as the string "1", so only rows with checked equal to 1
			// and gat equal to 1 match, in ascending _id order.
			Cursor c = this.db.query(
				"voice",
				null,
				"checked=? and gat=?",
				new String[]{"1", "1"},
				null,
				null,
				"_id");
			 
			List<Voice> voiceList = new ArrayList<Voice>();
			c.moveToFirst();
			while (!c.isAfterLast()) 
			{
				voiceList.add(getVoice(c));
				c.moveToNext();
			}
			c.close();
			
			// With no matching rows this gives a zero-length array, not null.
			String[] fileNames = new String[voiceList.size()];
			for ( int i = 0; i < voiceList.size(); i++ )
			{
				Voice v = voiceList.get(i);
				fileNames[i] = v.getFileName();
			}
			
			return fileNames;
		}
		
		/**
		 * Maps a raw resource id to that resource's name, for example R.raw.sugoi to "sugoi".
		 */
		public static String voiceIdToFileName(int _id)
		{
			String resultFileName = null;
			switch (_id) {
			
			case R.raw.a_nue:        resultFileName = "a_nue"; break;
			case R.raw.a_u_:        resultFileName = "a_u_"; break;
			case R.raw.an:        resultFileName = "an"; break;
			case R.raw.an2:        resultFileName = "an2"; break;
			case R.raw.an_uun:        resultFileName = "an_uun"; break;
			case R.raw.anatagaitiban:        resultFileName = "anatagaitiban"; break;
			case R.raw.bakabaka:        resultFileName = "bakabaka"; break;
			case R.raw.chotto:        resultFileName = "chotto"; break;
			case R.raw.damedayo:        resultFileName = "damedayo"; break;
			case R.raw.dondoniko:        resultFileName = "dondoniko"; break;
			case R.raw.futukamo:        resultFileName = "futukamo"; break;
			case R.raw.gannbatte:        resultFileName = "gannbatte"; break;
			case R.raw.hanasanaiyounine:        resultFileName = "hanasanaiyounine"; break;
			case R.raw.hanya:        resultFileName = "hanya"; break;
			case R.raw.hayakuhayaku:        resultFileName = "hayakuhayaku"; break;
			case R.raw.hayakuyatte:        resultFileName = "hayakuyatte"; break;
			case R.raw.hekidamon:        resultFileName = "hekidamon"; break;
			case R.raw.hometenante:        resultFileName = "hometenante"; break;
			case R.raw.i_itai:        resultFileName = "i_itai"; break;
			case R.raw.iiasekaita:        resultFileName = "iiasekaita"; break;
			case R.raw.iipancidane:        resultFileName = "iipancidane"; break;
			case R.raw.iiyo:        resultFileName = "iiyo"; break;
			case R.raw.isshonitore_ningu:        resultFileName = "isshonitore_ningu"; break;
			case R.raw.itai:        resultFileName = "itai"; break;
			case R.raw.itaiyo:        resultFileName = "itaiyo"; break;
			case R.raw.itaiyo2:        resultFileName = "itaiyo2"; break;
			case R.raw.iyan:        resultFileName = "iyan"; break;
			case R.raw.iyanayatunokotowo:        resultFileName = "iyanayatunokotowo"; break;
			case R.raw.kakkoiinante:        resultFileName = "kakkoiinante"; break;
			case R.raw.konnnanituyoinohajimete:        resultFileName = "konnnanituyoinohajimete"; break;
			case R.raw.kyoumoyaruno:        resultFileName = "kyoumoyaruno"; break;
			case R.raw.madamada:        resultFileName = "madamada"; break;
			case R.raw.mataissyoni:        resultFileName = "mataissyoni"; break;
			case R.raw.motto_motto_tuite:        resultFileName = "motto_motto_tuite"; break;
			case R.raw.motto_motto_watasiwo:        resultFileName = "motto_motto_watasiwo"; break;
			case R.raw.motto_mottosite:        resultFileName = "motto_mottosite"; break;
			case R.raw.mottogannbannnakya:        resultFileName = "mottogannbannnakya"; break;
			case R.raw.mottomotto:        resultFileName = "mottomotto"; break;
			case R.raw.mottosite:        resultFileName = "mottosite"; break;
			case R.raw.mottotuite:        resultFileName = "mottotuite"; break;
			case R.raw.mottotuyoku:        resultFileName = "mottotuyoku"; break;
			case R.raw.mottotuyoku2:        resultFileName = "mottotuyoku2"; break;
			case R.raw.mottoyatteiiyo:        resultFileName = "mottoyatteiiyo"; break;
			case R.raw.moudamechottomatte:        resultFileName = "moudamechottomatte"; break;
			case R.raw.moumadanano:        resultFileName = "moumadanano"; break;
			case R.raw.mounanimoienai:        resultFileName = "mounanimoienai"; break;
			case R.raw.mouowattyauno:        resultFileName = "mouowattyauno"; break;
			case R.raw.nakanakayarune:        resultFileName = "nakanakayarune"; break;
			case R.raw.ne_hayaku:        resultFileName = "ne_hayaku"; break;
			case R.raw.omoikkiritukidasite:        resultFileName = "omoikkiritukidasite"; break;
			case R.raw.onegaimottotuyoku:        resultFileName = "onegaimottotuyoku"; break;
			case R.raw.panchimada:        resultFileName = "panchimada"; break;
			case R.raw.panchisiyouyo:        resultFileName = "panchisiyouyo"; break;
			case R.raw.s1212:        resultFileName = "s1212"; break;
			case R.raw.s321go:        resultFileName = "s321go"; break;
			case R.raw.sonnnamonnnano:        resultFileName = "sonnnamonnnano"; break;
			case R.raw.sonochosidayo:        resultFileName = "sonochosidayo"; break;
			case R.raw.sugo_i:        resultFileName = "sugo_i"; break;
			case R.raw.sugoi:        resultFileName = "sugoi"; break;
			case R.raw.sugoi_ii:        resultFileName = "sugoi_ii"; break;
			case R.raw.sugoisugoi:        resultFileName = "sugoisugoi"; break;
			case R.raw.sukkirisita:        resultFileName = "sukkirisita"; break;
			case R.raw.tugihamottogannbattene:        resultFileName = "tugihamottogannbattene"; break;
			case R.raw.tyo_tuyosugiruyo:        resultFileName = "tyo_tuyosugiruyo"; break;
			case R.raw.tyottodocosawatteruno:        resultFileName = "tyottodocosawatteruno"; break;
			case R.raw.ufufu_sukkirisita:        resultFileName = "ufufu_sukkirisita"; break;
			case R.raw.un:        resultFileName = "un"; break;
			case R.raw.un_iipancidane:        resultFileName = "un_iipancidane"; break;
			case R.raw.un_un:        resultFileName = "un_un"; break;
			case R.raw.uu_tyo_tuyosugiruyo:        resultFileName = "uu_tyo_tuyosugiruyo"; break;
			case R.raw.uwawawa:        resultFileName = "uwawawa"; break;
			case R.raw.uwawawa2:        resultFileName = "uwawawa2"; break;
			case R.raw.yaranainannte:        resultFileName = "yaranainannte"; break;
			case R.raw.yaranainarakae:        resultFileName = "yaranainarakae"; break;
			case R.raw.yattana:        resultFileName = "yattana"; break;
			case R.raw.yowakunattekiteruyo:        resultFileName = "yowakunattekiteruyo"; break;
			case R.raw.yowamusinanka:        resultFileName = "yowamusinanka"; break;
			case R.raw.yowayowasan:        resultFileName = "yowayowasan"; break;
			
			// An id with no case here is logged and gives null, so callers must handle a null
			// result.
			default:
				Log.i("", "エラー！！ R.rawのIDに該当するFileNameがない id = " + _id);
				break;
			}
			
			return resultFileName;
		}
}
