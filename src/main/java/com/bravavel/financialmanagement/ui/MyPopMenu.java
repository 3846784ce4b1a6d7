/*
 * A button that opens a dropdown list of strings and reports the chosen position. setPop stores
 * the list, shows its first entry on the button, and builds the popup and its list adapter. A
 * click on the button opens the popup below it. A click on a row calls the SelectedChange
 * callback, copies that row's text to the button and closes the popup. setPop must run before the
 * button is clicked, and setSelectedDataChange before a row is clicked, since both the window and
 * the callback are used without checks.
 */
package com.bravavel.financialmanagement.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravavel.financialmanagement.R;

import java.util.List;

public class MyPopMenu extends LinearLayout{

	private Button btnView ;
	
	private LayoutInflater inflater = null ;
	
	private Context cxt ;
	
	private List<String> selectData ;
	
	private ListView mListView ;

	private PopupWindow window ;

	private PopAdapter adapter ;
	
	private SelectedChange selectedChange ;
	
	public MyPopMenu(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		cxt = context ;
		
		inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.ui_my_pop_menu, this);
		
		btnView = (Button)findViewById(R.id.btn_view);
		
		btnView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Opens the popup anchored under the button, shifted 2 pixels to the right.
				window.showAsDropDown(btnView,2,0);
				window.update();
			}
		});
	}
	
	/**
	 * Only swaps the list the adapter reads from; it neither refreshes the adapter nor changes the
	 * button text.
	 */
	public void setData(List<String> data){
		this.selectData = data ;
	}
	
	public void setPop(List<String> data){
		
		setData(data);
		
		// The list must be non-empty, because its first entry becomes the button text.
		btnView.setText(selectData.get(0));
		
		View pop = inflater.inflate(R.layout.ui_my_pop_menu_list, null);
		
		LinearLayout ll = (LinearLayout) pop.findViewById(R.id.ll);
		
		mListView = (ListView) ll.findViewById(R.id.list);
		
		adapter = new PopAdapter();
		
		mListView.setAdapter(adapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
          
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id)
            {
            	selectedChange.dataChange(position);

            	btnView.setText(selectData.get(position)) ;
                window.dismiss();
            }  
            
         });
		
		window = new PopupWindow(cxt) ;
		window.setWidth(getResources().getDimensionPixelSize(R.dimen.dip_150));
		window.setHeight(LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(getResources().getDrawable(R.color.white));
		window.setContentView(ll);
		
		window.setOutsideTouchable(true) ;
		// With focus and outside touches enabled and a background set, a tap outside the popup
		// dismisses it.
		window.setFocusable(true) ;
		window.setOutsideTouchable(true) ;
		window.setOutsideTouchable(true) ;

	}
	
	public void setSelectedDataChange(SelectedChange click){
		this.selectedChange = click ;
	}
	
	
	public interface SelectedChange{
		public void dataChange(int selectedPos);
	}
	
	//--------------------------------------------------adapter-----
	private final class PopAdapter extends BaseAdapter {

		public PopAdapter() {

		}

		@Override
		public int getCount() {
			// Reads selectData on every call, so the rows follow whichever list setData last
			// stored.
			return selectData.size();
		}

		@Override
		public Object getItem(int position) {

			return selectData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View groupItem = LayoutInflater.from(cxt).inflate(R.layout.item_ppc_pomenu, null);
			
			TextView textView = (TextView) groupItem.findViewById(R.id.textViews);

			textView.setText(selectData.get(position));

			return groupItem;
		}

		
	}
	
	
	
}
