/*
 * Holds one voice row in memory with plain getters and setters; the DAO fills these objects and
 * saves them.
 */
package jp.calvitec.moepunchfree.db;

/**
 * One row of the "voice" table. rowid stays null until the row is stored.
 */
public class Voice
{
	private Long rowid = null;
	private String name;
	private String fileName;
	/**
	 * The tests store 1 or 0 here to decide whether a shake on the list screen may play this
	 * voice.
	 */
	private int checked;
	/**
	 * The tests use 1 for a voice already got and 0 for one not yet got, which the list shows
	 * masked and disabled.
	 */
	private int gat;
	
	public Long getRowid()
	{
		return rowid;
	}
	
	public void setRowid(Long rowid)
	{
		this.rowid = rowid;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}
	
	public int getChecked()
	{
		return checked;
	}
	
	public void setChecked(int checked)
	{
		this.checked = checked;
	}
	
	public int getGat()
	{
		return gat;
	}
	
	public void setGat(int gat)
	{
		this.gat = gat;
	}
}
