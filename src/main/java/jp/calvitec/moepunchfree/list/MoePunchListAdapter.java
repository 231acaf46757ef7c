/*
 * Shows each Voice as a list row with an alternating background, a name and a checkbox, and writes
 * checkbox changes straight to the database through VoiceDao.save. Rows whose gat is not 1 show a
 * placeholder name, hide the checkbox and are disabled through isEnabled, so only gat rows can be
 * checked or tapped. The adapter keeps the same list it hands to ArrayAdapter, so the index
 * lookups in getView and isEnabled see the same items.
 */
package jp.calvitec.moepunchfree.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import jp.calvitec.moepunchfree.R;
import jp.calvitec.moepunchfree.db.Voice;
import jp.calvitec.moepunchfree.db.VoiceDao;

/**
 * VoiceのリストをListViewに表示するためのAdapter
 */
public class MoePunchListAdapter extends ArrayAdapter<Voice> 
{
	private LayoutInflater layoutInflater;
	private List<Voice> voices;
	private TextView textView;
	Context context;

	public MoePunchListAdapter(Context context, List<Voice> objects) {
		// The resource id is 0 because getView inflates its own row layout.
		super(context, 0, objects);
		this.context = context;
		this.voices = objects;
		
		this.layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled views come back holding another row's state, so the background, listener,
		// checkbox and text below are all set again on every call.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.moe_punch_list_line, null);
		}
		
		// 背景セット
		Resources res = context.getResources();
		// Position 0 gets list_bg1 and position 1 gets list_bg2, alternating down the list.
		if ( (position % 2) == 0){ // 偶数番ならbg1
			Drawable d = res.getDrawable( R.drawable.list_bg1);
			convertView.setBackgroundDrawable(d);
		}
		else // 奇数番ならbg2
		{
			Drawable d = res.getDrawable(R.drawable.list_bg2);
			convertView.setBackgroundDrawable(d);
		}
		
		// テキスト部分取得
		textView = (TextView) convertView.findViewById(R.id.textView1);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
		// The listener is replaced on every bind so it uses the current position. It is installed
		// before setChecked, so any callback that setChecked fires on a recycled view saves this
		// row's own stored value.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Log.i("", "点击！");
				
				VoiceDao dao = VoiceDao.getInstance();
				int check_num = 0;
				if (isChecked)
					check_num = 1;
				// Updates the in-memory item as well as the database, so the next bind of this row
				// shows the new state without reloading the list.
				voices.get(position).setChecked(check_num);
				dao.save(voices.get(position));
			}
		});

		boolean isChecked = false;
		if (voices.get(position).getChecked() == 1)
			isChecked = true;
		checkBox.setChecked(isChecked);
		
		// 表示
		if ( voices.get(position).getGat() == 1 ) // GATならそのまま表示
		{
			this.textView.setText(voices.get(position).getName());
			checkBox.setVisibility(View.VISIBLE);
		}
		else // GATじゃないなら？？？？に
		{
			this.textView.setText("??????");
			checkBox.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	@Override
    public boolean isEnabled(int position) {
		if(voices.get(position).getGat() == 1) 
            return true;
        else 
            return false;
    }
}
