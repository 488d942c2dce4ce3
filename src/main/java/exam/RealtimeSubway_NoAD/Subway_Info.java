/*
 * Shows live departures or arrivals for one subway station, whose name, number, line name, line
 * number and timetable key arrive as Intent extras. onCreate starts a daemon thread that calls
 * SHOW_SUBWAY_ARRIVE at least three seconds apart while LOOP is true. That method rebuilds both
 * row lists and their adapters, either from a scraped web timetable (when the station is listed in
 * file_name2) or from an open API arrival feed. The thread then posts to mCompleteHandler, which
 * attaches the adapters on the UI thread. Lifecycle callbacks toggle LOOP, and onDestroy ends the
 * loop; get_day_of_week and is_Holiday pick the timetable tab, and the next-station button opens
 * this same activity for a neighbouring station.
 */
package exam.RealtimeSubway_NoAD;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Subway_Info extends Activity {

	/**
	 * Values for the date argument of is_Holiday: Today checks the current date, and Yesterday
	 * checks the date 24 hours earlier.
	 */
	public static final int Today = 0;
	public static final int Yesterday = -1;
	
	public static final int All = 1;
	public static final int onlyTitle = 2;
	
	/**
	 * Row sources for the two list views; SHOW_SUBWAY_ARRIVE replaces both with fresh lists on
	 * each refresh.
	 */
	ArrayList<List_Title_Contents3> subway_info_title = new ArrayList<List_Title_Contents3>();
	ArrayList<List_Where_When> subway_info_list= new ArrayList<List_Where_When>();
	
	List_Title_Contents3 LTC_Title;
	List_Where_When LTC_Contents;
	
	ListView LV_Title, LV_Contents;
	ListAdapter_Title adapter_Title;
	ListAdapter_Contents adapter_Contents;

	/**
	 * Filled from the starting Intent in onCreate and read by the polling thread, the buttons and
	 * the title adapter.
	 */
	String StationName, StationNo, LineName, LineNo, TimeTable;
	
	Matcher matcher;
	SharedPreferences pref;

	String tempString_Where, tempString_Where_split[];
	
	NodeList itemList;
	
	TextView text_StationName, text_LineName, text_Next, text_Finish, text_When;

	private AdView admobView = null;
	
	/**
	 * LOOP gates each refresh and is flipped by the lifecycle callbacks; while_LOOP keeps the
	 * polling thread alive until onDestroy clears it.
	 */
	boolean LOOP = true, while_LOOP = true;

	/**
	 * file_name2 maps station numbers to a timetable page id and a direction label; file_name3
	 * holds ordered chains of linked stations.
	 */
	String file_name2 = "subway_naver.txt";
	String file_name3 = "subway_link_info.txt";

	/**
	 * Both are read from preferences with a default of 1: show_ad 1 loads the banner, and
	 * background_color 1 selects the white layout with black text.
	 */
	int show_ad = 1, background_color = 1;
	
	Button next_button;
	
	Thread checking;
	
	/**
	 * Scans every line of file_name3 for entries whose first "="-field equals StationNo, and
	 * collects the entry just before and the entry just after each match. Mode 1 returns the raw
	 * entries, and mode 2 returns display labels marked △ for the previous entry and ▼ for the
	 * next. Both modes add items under the same conditions and in the same order, so the two lists
	 * line up by index. A station that appears on several lines yields several pairs. A missing
	 * file gives an empty list.
	 */
	List<String> Link_Station_Extract(int mode)
	{
		List<String> list = new ArrayList<String>();
		
		try
		{
			FileInputStream fin = openFileInput(file_name3);
			
			InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			
			while (true)
			{
				String string = br.readLine();
				
				if (string == null)
				{
					break;
				}
				
				// Each line is a tab-separated chain of stations in order, and each entry holds
				// "="-separated fields with the station number first and the name second.
				String split[] = string.split("\t");
				
				for (int i=0 ; i<split.length ; i++)
				{
					String split_split[] = split[i].split("=");
					
					if (split_split[0].equals(StationNo))
					{
						Log.w(StationNo, StationNo);
						
						// The first entry in a chain has no previous station, and the last has no
						// next one, so only existing neighbours are added.
						if (i >= 1)
						{
							if (mode == 1)
							{
								list.add(split[i-1]);
							}
							else if (mode == 2)
							{
								list.add("△" + split[i-1].split("=")[1] + "역");
							}
						}
						
						if (i+1 < split.length)
						{
							if (mode == 1)
							{
								list.add(split[i+1]);
							}
							else if (mode == 2)
							{
								list.add("▼" + split[i+1].split("=")[1] + "역");								
							}
						}
					}
				}
			}
			
			br.close();
		}
		catch (FileNotFoundException e)
		{
			Log.e("error", e.toString());
		}
		catch (IOException e)
		{
			Log.e("error", e.toString());
		}
		
		return list;
	}

	/**
	 * Finds the first line of subway_database.txt whose second tab field equals the given station
	 * number, and returns its fifth field as the timetable key. It returns "0" when that line has
	 * fewer than five fields, when no line matches, or when the file cannot be read.
	 */
	public String Extract_TimeTable(String StationNo)
	{
		try
		{
			FileInputStream fin = openFileInput("subway_database.txt");
			
			InputStreamReader isr = new InputStreamReader(fin , "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			
			while (true)
			{
				String string = br.readLine();
				
				if (string == null)
				{
					break;
				}
				
				String split[] = string.split("\t");
				
				if (split[1].equals(StationNo))
				{
					// The reader is closed here because the method returns from inside the loop.
					br.close();
					
					if (split.length >= 5)
					{
						return split[4];
					}
					else
					{
						return "0";
					}
				}
			}
			
			br.close();
		}
		catch (FileNotFoundException e)
		{
			Log.e("error", e.toString());
		}
		catch (IOException e)
		{
			Log.e("error" , e.toString());
		}
		
		return "0";
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Resumes refreshing: the polling thread checks LOOP on each pass.
		LOOP = true;
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Stops refreshing while the screen is not visible; the thread keeps sleeping but makes no
		// network calls.
		LOOP = false;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		LOOP = false;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Clearing while_LOOP lets the polling thread leave its loop after its current sleep.
		while_LOOP = false;
		LOOP = false;
	}
	
	protected void onRestart()
	{
		super.onRestart();
		
		LOOP = true;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		LOOP = true;
	}

	/**
	 * Holds the single title row: the station name with a "역" suffix, and the line name coloured
	 * by line number.
	 */
	class List_Title_Contents3
	{
		private String StationName, StationNo, LineName, LineNo, TimeTable;

		public List_Title_Contents3(String StationName, String StationNo, String LineName, String LineNo, String TimeTable)
		{
			this.StationName = StationName;
			this.StationNo = StationNo;
			this.LineName = LineName;
			this.LineNo = LineNo;
			this.TimeTable = TimeTable;
		}

		public String getStationName()
		{
			return StationName;
		}

		public String getStationNo()
		{
			return StationNo;
		}

		public String getLineName()
		{
			return LineName;
		}

		public String getLineNo()
		{
			return LineNo;
		}
		
		public String getTimeTable()
		{
			return TimeTable;
		}
	}

	/**
	 * Holds one arrival row: Next_stn goes to the top text, Finish_stn to the second text
	 * (destination), and When to the bottom text (time or message).
	 */
	class List_Where_When
	{
		private String Next_stn, Finish_stn, When;

		public List_Where_When(String Next_stn, String Finish_stn, String When)
		{
			this.Next_stn = Next_stn;
			this.Finish_stn = Finish_stn;
			this.When = When;
		}

		public String getNext_stn()
		{
			return Next_stn;
		}

		public String getFinish_stn()
		{
			return Finish_stn;
		}

		public String getWhen()
		{
			return When;
		}
	}

	/**
	 * Opens TimeTable_Web with the timetable key that came in this activity's Intent.
	 */
	OnClickListener timetable_button_clicklistener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(Subway_Info.this, TimeTable_Web.class);
			intent.putExtra("TimeTable", TimeTable);
			
			startActivity(intent);
		}
	};
	
	/**
	 * Lists the neighbouring stations from file_name3 in a single-choice dialog. Picking one opens
	 * a new Subway_Info for it, with its timetable key looked up through Extract_TimeTable.
	 */
	OnClickListener next_button_clicklistener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			AlertDialog.Builder ab = new AlertDialog.Builder(Subway_Info.this);
			ab.setTitle("다음역 도착 정보");

			// Mode 1 gives the raw "="-separated entries used to build the Intent, and mode 2
			// gives the matching labels shown to the user.
			List<String> List_Station_Extract = Link_Station_Extract(1);
			
			String next_station_array[] = new String[List_Station_Extract.size()];
			List_Station_Extract.toArray(next_station_array);
			
			List<String> List_Item_Title = Link_Station_Extract(2);
			
			String Item_Title[] = new String[List_Item_Title.size()];
			List_Item_Title.toArray(Item_Title);
			
			// A checked index of -1 means no item starts selected.
			ab.setSingleChoiceItems(Item_Title, -1, new DialogInterface.OnClickListener()
			{	
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Choice indexes map to next_station_array by position, and every choice opens
					// its station. Each entry splits on "=" into station number, name, line name
					// and line number, in that order.
					String next_station[] = next_station_array[which].split("=");

					Intent intent = new Intent(Subway_Info.this, Subway_Info.class);
					intent.putExtra("StationName", next_station[1]);
					intent.putExtra("StationNo", next_station[0]);
					intent.putExtra("LineName", next_station[2]);
					intent.putExtra("LineNo", next_station[3]);
					intent.putExtra("TimeTable", Extract_TimeTable(next_station[0]));

					startActivity(intent);

					dialog.dismiss();
				}
			});

			AlertDialog alert = ab.create();
			alert.show();
			
		}
	};
	
	/**
	 * Binds the title row; it shares the outer activity's text view fields and its preferences.
	 */
	public class ListAdapter_Title extends ArrayAdapter<List_Title_Contents3>
	{
		private ArrayList<List_Title_Contents3> items;

		public ListAdapter_Title(Context context, int textViewResourceId, ArrayList<List_Title_Contents3> objects)
		{
			super(context, textViewResourceId, objects);

			this.items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;

			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.subway_arrive_title, null);
			}
			
			// The listener consumes every touch, so rows never show press or selection feedback.
			v.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					return true;
				}
			});

			List_Title_Contents3 temp = items.get(position);

			if (temp != null)
			{
				text_StationName = v.findViewById(R.id.toptext);
				text_LineName = v.findViewById(R.id.bottomtext);

				if (text_StationName != null)
				{
					text_StationName.setText(temp.getStationName());
					
					// The preference is read again on each bind, so the text colour follows
					// background_color: black on the white layout, white otherwise.
					background_color = pref.getInt("background_color", 1);
					
					if (background_color == 1)
					{
						text_StationName.setTextColor(Color.parseColor("#000000"));
					}
					else
					{
						text_StationName.setTextColor(Color.parseColor("#FFFFFF"));
					}
				}

				if (text_LineName != null)
				{
					text_LineName.setText(temp.getLineName());
					// Writes the activity's LineNo field, which SHOW_SUBWAY_ARRIVE uses in the API
					// URL; the title row was built from that same field, so the value stays the
					// same.
					LineNo = temp.getLineNo();
					
					// Each known line number string gets its own fixed colour, and any other value
					// falls to the default in the final else.
					if (LineNo.equals("1001"))
					{
						text_LineName.setTextColor(Color.parseColor("#0D3692"));
					}
					else if (LineNo.equals("1002"))
					{
						text_LineName.setTextColor(Color.parseColor("#33A23D"));
					}
					else if (LineNo.equals("1003"))
					{
						text_LineName.setTextColor(Color.parseColor("#FE5B10"));
					}
					else if (LineNo.equals("1004"))
					{
						text_LineName.setTextColor(Color.parseColor("#32A1C8"));
					}
					else if (LineNo.equals("1005"))
					{
						text_LineName.setTextColor(Color.parseColor("#8B50A4"));
					}
					else if (LineNo.equals("1006"))
					{
						text_LineName.setTextColor(Color.parseColor("#C55C1D"));
					}
					else if (LineNo.equals("1007"))
					{
						text_LineName.setTextColor(Color.parseColor("#54640D"));
					}	
					else if (LineNo.equals("1008"))
					{
						text_LineName.setTextColor(Color.parseColor("#F51361"));
					}	
					else if (LineNo.equals("1009"))
					{
						text_LineName.setTextColor(Color.parseColor("#AA9872"));
					}	
					else if (LineNo.equals("1075"))
					{
						text_LineName.setTextColor(Color.parseColor("#FFB300"));
					}	
					else if (LineNo.equals("1061"))
					{
						text_LineName.setTextColor(Color.parseColor("#32C6A6"));
					}	
					else if (LineNo.equals("1069"))
					{
						text_LineName.setTextColor(Color.parseColor("#8CADCB"));
					}	
					else if (LineNo.equals("1065"))
					{
						text_LineName.setTextColor(Color.parseColor("#3681B7"));
					}	
					else if (LineNo.equals("1063"))
					{
						text_LineName.setTextColor(Color.parseColor("#32C6A6"));
					}	
					else if (LineNo.equals("1067"))
					{
						text_LineName.setTextColor(Color.parseColor("#32C6A6"));
					}	
					else if (LineNo.equals("1071"))
					{
						text_LineName.setTextColor(Color.parseColor("#FFD400"));
					}	
					else if (LineNo.equals("1077"))
					{
						text_LineName.setTextColor(Color.parseColor("#FF0000"));
					}	
					else if (LineNo.equals("2000"))
					{
						text_LineName.setTextColor(Color.parseColor("#509F22"));
					}	
					else if (LineNo.equals("3000"))
					{
						text_LineName.setTextColor(Color.parseColor("#FDA600"));
					}
					else
					{
						text_LineName.setTextColor(Color.parseColor("#333333"));
					}
				}
			}

			return v;
		}
	}

	/**
	 * Binds one arrival row per List_Where_When, with fixed grey and red colours for the top and
	 * bottom texts.
	 */
	public class ListAdapter_Contents extends ArrayAdapter<List_Where_When>
	{
		private ArrayList<List_Where_When> items;

		public ListAdapter_Contents(Context context, int textViewResourceId, ArrayList<List_Where_When> objects)
		{
			super(context, textViewResourceId, objects);

			this.items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;

			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.subway_arrive_contents, null);
			}

			v.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					return true;
				}
			});

			// With an empty list the recycled or new view is returned without any text set.
			if (items.isEmpty() == false)
			{
				List_Where_When temp = items.get(position);

				if (temp != null)
				{
					text_Next = v.findViewById(R.id.toptext);
					text_Finish = v.findViewById(R.id.toptext2);
					text_When = v.findViewById(R.id.bottomtext);

					if (text_Next != null)
					{
						text_Next.setText(temp.getNext_stn());
						text_Next.setTextColor(Color.parseColor("#555555"));
					}

					if (text_Finish != null)
					{
						text_Finish.setText(temp.getFinish_stn());
						
						background_color = pref.getInt("background_color", 1);
						
						if (background_color == 1)
						{
							text_Finish.setTextColor(Color.parseColor("#000000"));
						}
						else
						{
							text_Finish.setTextColor(Color.parseColor("#FFFFFF"));
						}
					}

					if (text_When != null)
					{
						text_When.setText(temp.getWhen());
						text_When.setTextColor(Color.parseColor("#FF0000"));
					}
				}

			}

			return v;
		}
	}

	/**
	 * Runs on the thread that created the activity, the UI thread, and attaches the adapters that
	 * the polling thread has just rebuilt. Setting the adapters here, rather than on the worker,
	 * keeps the list views changed only from the UI thread.
	 */
	public Handler mCompleteHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			adapter_Contents.notifyDataSetChanged();

			LV_Title.setAdapter(adapter_Title);
			LV_Contents.setAdapter(adapter_Contents);
			
			ConnectivityManager connManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			try
			{
				// Warns when neither mobile nor Wi-Fi reports a connection, which explains empty
				// or failed results from the last refresh.
				if ((mobile.isConnected() == false) && (wifi.isConnected() == false))
				{
					Toast toast = Toast.makeText(Subway_Info.this, "네트워크 연결 오류\n\n네트워크 상태를 확인하세요.", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER,0,0);

					// The toast view can be null, so its text is only restyled when it is present.
					LinearLayout toastView = (LinearLayout) toast.getView(); 
					if (toastView != null)
					{
						TextView toastTV = (TextView) toastView.getChildAt(0);   
						toastTV.setTextSize(20);  
						toastTV.setTextColor(Color.parseColor("#FFFFFF"));
					}
					
					toast.show();	
				}
			}
			catch (Exception e) {}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// background_color chooses between the white and black layouts, so it must be read before
		// setContentView.
		pref = getSharedPreferences("Preferece", MODE_PRIVATE);
		
		background_color = pref.getInt("background_color", 1);

		Window window = getWindow();
		
		if (background_color == 1)
		{
			window.setContentView(R.layout.subway_info_white);
		}
		else
		{
			window.setContentView(R.layout.subway_info_black);
		}
		
	    LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	   
	    LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.subway_info_over, null); 
	    // Both overlay layouts fill the window on top of the main content view. The buttons are
	    // looked up only after each overlay is added, because findViewById searches the window's
	    // views.
	    window.addContentView( layout , new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT) );
	 
	    next_button = findViewById(R.id.next_button);
	    next_button.setOnClickListener(next_button_clicklistener);
	    
	    LinearLayout layout_button = (LinearLayout)inflater.inflate(R.layout.subway_info_over2, null); 
	    window.addContentView( layout_button , new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT) );

	    // The next_button field is reused for the timetable button; the next-station button keeps
	    // its listener through the view itself.
	    next_button = findViewById(R.id.timetable_button);
	    next_button.setOnClickListener(timetable_button_clicklistener);
	    
		pref = getSharedPreferences("Preferece", MODE_PRIVATE);

		show_ad = pref.getInt("show_ad", 1);

		LV_Title = findViewById(R.id.LV_Title);
		LV_Contents = findViewById(R.id.LV_Contents);

		Intent intent = getIntent();
		StationName = intent.getStringExtra("StationName");
		StationNo = intent.getStringExtra("StationNo");
		LineName = intent.getStringExtra("LineName");
		LineNo = intent.getStringExtra("LineNo");
		TimeTable = intent.getStringExtra("TimeTable");
		
		admobView = findViewById(R.id.admobView);

		// The banner is loaded only when show_ad is 1; bringToFront keeps it above the overlay
		// layouts.
		if (show_ad == 1)
		{
			admobView.bringToFront();

			AdRequest adRequest = new AdRequest.Builder().build();
			admobView.loadAd(adRequest);
		}
		
		Toast toast = Toast.makeText(Subway_Info.this, "도착 시간은 자동 갱신됩니다.",
	    Toast.LENGTH_SHORT);
	    toast.setGravity(Gravity.CENTER,0,0);

	    // The toast view can be null, so the restyling is skipped when it is missing.
	    LinearLayout toastView = (LinearLayout) toast.getView(); 
	    if (toastView != null)
	    {
	        TextView toastTV = (TextView) toastView.getChildAt(0);   
	        toastTV.setTextSize(15);   
	        toastTV.setTextColor(Color.parseColor("#FFFFFF"));
	    }

	    toast.show();
		
		LOOP = true;

		// Polls until while_LOOP is cleared. When LOOP is true it refreshes and signals the
		// handler, then sleeps 3 s. When LOOP is false it sleeps 3 s and then another 3 s, so a
		// paused screen is checked every 6 s.
		checking = new Thread()
		{
			public void run()
			{
				while (while_LOOP)
				{
					if (LOOP)
					{
						SHOW_SUBWAY_ARRIVE();

						mCompleteHandler.sendEmptyMessage(0);
					}
					else
					{
						try
						{
							Thread.sleep(3000);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}

					try
					{
						Thread.sleep(3000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		};
		
		// As a daemon thread it does not keep the process alive on its own.
		checking.setDaemon(true);
		checking.start();
	}

	/**
	 * Returns true when the chosen date matches a fixed month-day holiday in md or a full date in
	 * ymd. The label strings in these arrays never match, because the formatted dates contain only
	 * digits. Any argument other than Yesterday checks today. Dates after the last year in ymd are
	 * matched only by md.
	 */
	public boolean is_Holiday(int date)
	{
		// 매년 돌아오는 양력 날짜 공휴일
		String md[] = new String[] { "MMdd", "0101", "0301", "0505", "0606",
				"0815", "1003", "1009", "1225" };
		
		// 매년 계산해서 넣어야 하는 양력 날짜 공휴일
		String ymd[] = new String[]
			{ 
				"테스트", "yyyyMMdd",							// 테스트
				/* 2014 */"설날", "20140130", "20140131", "20140201",
				"석가탄신일", "20140506",  "추석", "20140907", "20140908", "20140909", 
				/* 2015 */"설날", "20150218", "20150219", "20150220", 
				"석가탄신일", "20150525",  "추석", "20150926", "20150927", "20150928",				
				/* 2016 */"설날", "20160207", "20160208", "20160209", 
				"석가탄신일", "20160514",  "추석", "20160914", "20160915", "20160916",
				/* 2017 */"설날", "20170127", "20170128", "20170129", 
				"석가탄신일", "20170503",  "추석", "20171003", "20171004", "20171005",
				/* 2018 */"설날", "20180215", "20180216", "20180217", 
				"석가탄신일", "20180522",  "추석", "20180923", "20180924", "20180925",
				/* 2019 */"설날", "20190204", "20190205", "20190206", 
				"석가탄신일", "20190512",  "추석", "20190912", "20190913", "20190914",
				/* 2020 */"설날", "20200124", "20200125", "20200126", 
				"석가탄신일", "20200430",  "추석", "20200930", "20201001", "20201002"
			};
		
		// 현재 시각 가져오기
		long now = System.currentTimeMillis();
		
		java.util.Date pickeddate;
		
		if (date == Today)
		{
			pickeddate = new java.util.Date(now);
		}
		else if ( date == Yesterday)
		{
			// 86400000 ms is 24 hours, so this is the same time on the previous day.
			pickeddate = new java.util.Date(now - 86400000);
		}
		else
		{
			pickeddate = new java.util.Date(now);
		}
		
		// 날짜만 추출
		SimpleDateFormat format1 = new SimpleDateFormat("MMdd");
		
		String mmdd = format1.format(pickeddate);
		
		if (Arrays.asList(md).contains(mmdd))
		{
			return true;
		}
		else
		{
			// 날짜만 추출
			SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMdd");
			
			String yyyymmdd = format2.format(pickeddate);
			
			if (Arrays.asList(ymd).contains(yyyymmdd))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * Returns the Calendar day whose timetable applies now, where holidays count as Sunday. Before
	 * 01:00 the previous day is used, so late-night trains are looked up in the previous day's
	 * tab.
	 */
	public int get_day_of_week()
	{
		// 현재 시각 가져오기
		long now = System.currentTimeMillis();
		
		java.util.Date pickeddate = new java.util.Date(now);
		
		// 날짜 & 시간 추출
		SimpleDateFormat format1 = new SimpleDateFormat("HHmm");
		String HHmm = format1.format(pickeddate);
		
		// 요일 추출
		Calendar cal = Calendar.getInstance();
		int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
		
		// The regex strips leading zeros but keeps one zero for "0000"; for example, "0030"
		// becomes 30, which is below 100, so it is before 01:00.
		if (Integer.parseInt(HHmm.replaceFirst("^0+(?!$)", "")) < 100)
		{
			if (is_Holiday(Yesterday))
			{
				// Holidays count as Sunday, so the caller picks the Sunday timetable tab for them.
				return Calendar.SUNDAY;
			}
			
			// Steps back one weekday: Monday (2) becomes Sunday (1), and Sunday (1) becomes 0,
			// which wraps to Saturday (7).
			day_of_week = day_of_week - 1;
			
			if (day_of_week == 0)
			{
				day_of_week = Calendar.SATURDAY;
			}
		}
		else
		{
			if (is_Holiday(Today))
			{
				return Calendar.SUNDAY;
			}
		}

		return day_of_week;
	}

	/**
	 * Rebuilds the title row and the arrival rows for the current station. It runs on the polling
	 * thread, so it must not touch views; mCompleteHandler attaches the results afterwards. A
	 * station found in file_name2 uses the scraped timetable, and any other station uses the open
	 * API.
	 */
	public void SHOW_SUBWAY_ARRIVE()
	{
		
		// Both lists are made anew on every pass of the polling thread, and the adapters are
		// rebuilt around them, so the lists of the adapters on screen never change off the UI
		// thread.
		subway_info_title = new ArrayList<List_Title_Contents3>();
		subway_info_list = new ArrayList<List_Where_When>();
		
		String string = "";
		
		LTC_Title = new List_Title_Contents3(StationName + "역", StationNo, LineName, LineNo, TimeTable);

		subway_info_title.add(LTC_Title);
		adapter_Title = new ListAdapter_Title(Subway_Info.this, R.layout.subway_arrive_title, subway_info_title);
		
		String url_temp = "";
		boolean isFound = false;
		
		try
		{
			FileInputStream fin = openFileInput(file_name2);
			
			InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			
			while (true)
			{
				string = br.readLine();
				
				if (string == null)
				{
					break;
				}
				
				String split[] = string.split("\t");
				
				// Lines with fewer than six fields are skipped. The second field is the station
				// number, the fifth is the page id for the request, and the sixth is the direction
				// label shown in each row.
				if (split.length >= 6)
				{
					if (split[1].equals(StationNo))
					{
						url_temp = split[4]; 	// 역 ID 추출
						string = split[5];	// 방향 추출
						
						isFound = true;
						
						break;
					}
				}
			}
			
			br.close();
		}
		catch (FileNotFoundException e)
		{
			Log.e("error", e.toString());
		}
		catch (IOException e)
		{
			Log.e("error", e.toString());
		}
		
		if (isFound == true)
		{
			int day_of_week = get_day_of_week();
			
			Pattern whatday_pat;
			
			// The page holds one tab per day type, and each tab opens with a div of this class;
			// only the tab matching today's type is read.
			if (day_of_week == Calendar.SUNDAY)
			{
				whatday_pat = Pattern.compile("<div class=\"_timeTableDaysTab _sundaysTab\"");
			}
			else if (day_of_week == Calendar.SATURDAY)
			{
				whatday_pat = Pattern.compile("<div class=\"_timeTableDaysTab _saturdaysTab\"");
			}
			else
			{
				whatday_pat = Pattern.compile("<div class=\"_timeTableDaysTab _weekdaysTab\"");
			}

			// Groups are hour, minute and destination, taken from a line such as
			// "5:07(<span>X</span>)".
			Pattern time_pat = Pattern.compile("(.*):(.*)\\(<span>(.*)</span>\\)");
			Pattern end_pat = Pattern.compile("<div class=\"_timeTableDaysTab");
			
			long now = System.currentTimeMillis();
			java.util.Date pickeddate = new java.util.Date(now);
			
			SimpleDateFormat format1 = new SimpleDateFormat("HHmm");
			String HHmm = format1.format(pickeddate);
			
			// Times before 01:00 are renumbered as 24xx so they compare after 23xx;
			// get_day_of_week shifts the day in the same cases.
			if (Integer.parseInt(HHmm.replaceFirst("^0+(?!$)", "")) < 100)
			{
				HHmm = "24" + HHmm.substring(2);
			}
			
			try
			{
				HttpClient client = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(getString(R.string.timetable_site) + "/subway/subwayStation.nhn?stationId=" + url_temp);
				HttpResponse response = client.execute(httpget);

				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				
				boolean day_tab_found = false;
				int departure_count = 0;
				
				while (true)
				{
					String string2 = reader.readLine();

					if (string2 == null)
					{
						break;
					}
					
					if (day_tab_found == false)
					{
						// Lines are skipped until the chosen tab starts. The end pattern is
						// checked only after that, so the tab's own opening line does not end the
						// scan.
						matcher = whatday_pat.matcher(string2);

						if (matcher.find())
						{
							day_tab_found = true;
						}
					}
					else
					{
						// The next day-tab div marks the end of the chosen tab.
						matcher = end_pat.matcher(string2);

						if (matcher.find())
						{
							break;
						}

						matcher = time_pat.matcher(string2);

						if (matcher.find())
						{
							String temp;
							
							// Hour and minute are zero-padded to two digits each; for example, "5"
							// and "7" give "0507".
							if (matcher.group(1).trim().length() <= 1)
							{
								temp = "0" + matcher.group(1).trim();
							}
							else
							{
								temp = matcher.group(1).trim();
							}
							
							String HHmm_compare;
							String minute;
							
							if (matcher.group(2).trim().length() <= 1)
							{
								HHmm_compare = temp + "0" + matcher.group(2).trim();
								minute = "0" + matcher.group(2).trim();
							}
							else
							{
								HHmm_compare = temp + matcher.group(2).trim();
								minute = matcher.group(2).trim();
							}
							
							// Departure times get the same 24xx renumbering as the current time.
							// For example, at 00:30 (2430) a 00:45 train (2445) is kept, and a
							// 23:50 train (2350) is dropped.
							if (Integer.parseInt(HHmm_compare.replaceFirst("^0+(?!$)", "")) < 100)
							{
								HHmm_compare = "24" + HHmm_compare.substring(2);
							}
							
							Log.w("temp", HHmm_compare);
							
							// Only departures strictly later than the current minute are listed,
							// in page order, and the scan stops after the fourth.
							if (Integer.parseInt(HHmm.replaceFirst("^0+(?!$)", "")) < Integer.parseInt(HHmm_compare.replaceFirst("^0+(?!$)", "")))
							{
								LTC_Contents = new List_Where_When("", "→ " + string + "방면:" + matcher.group(3) + "행", temp + ":" + minute + " 출발");
								subway_info_list.add(LTC_Contents);
								
								departure_count++;
								
								if (departure_count >= 4)
								{
									break;
								}
							}
						}
					}
				}

				// When the tab or the page ends before four departures are found, a closing "no
				// more trains" row is added; an exception skips this row.
				if (departure_count < 4)
				{
					LTC_Contents = new List_Where_When("", " ", "더 이상 열차가 없습니다.");
					subway_info_list.add(LTC_Contents);
				}

				client.getConnectionManager().shutdown();
			}
			catch (Exception e)
			{
				Log.e("error", e.toString());
			}
		}
		else
		{
			// From here, isFound means that at least one row was added from the API response.
			isFound = false;
			
			try
			{
				// The arrival feed is queried by station number and line number.
				String urlString = getString(R.string.open_api) + "/api/rest/subwayInfo/getArvlByInfo?statnId=" + StationNo + "&subwayId=" + LineNo;
				URL url = new URL(urlString);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

				if (urlConnection != null)
				{
					// The connect timeout is 1000 ms, so an unreachable server fails within about
					// a second and the next poll tries again.
					urlConnection.setConnectTimeout(1000);
					urlConnection.setUseCaches(false);

					if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
						// Only the first line of the body is parsed, so the whole XML document is
						// expected on that line. A null line throws into the outer catch, which
						// leads to the "no arrival info" row.
						String line = br.readLine();

						string="";

						try
						{
							DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

							// Reject DOCTYPE declarations so no external entities get resolved
							try
							{
								dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
							}
							catch (Exception e)
							{
							}

							DocumentBuilder dBuilder;

							InputStream is = new ByteArrayInputStream(line.getBytes("UTF-8"));

							dBuilder = dbFactory.newDocumentBuilder();
							Document doc = dBuilder.parse(is);

							itemList = doc.getElementsByTagName("itemList");
						}
						catch (Exception e)
						{
							// Rethrowing sends parse failures to the outer catch, so no rows are
							// added and the fallback row below is used.
							throw e;
						}

						for (int i = 0; i < itemList.getLength(); i++)
						{
							Node n = itemList.item(i);

							if (n.getNodeType() == Node.ELEMENT_NODE)
							{
								Element elem = (Element) n;

								// trainLineNm must contain " - ". The row shows the text after it,
								// then the text before it, and arvlMsg2 becomes the time line.
								tempString_Where = elem.getElementsByTagName("trainLineNm").item(0).getTextContent();
								tempString_Where_split = tempString_Where.split(" - ");
								string = elem.getElementsByTagName("arvlMsg2").item(0).getTextContent();

								LTC_Contents = new List_Where_When("", "→ " + tempString_Where_split[1].trim() + ": " + tempString_Where_split[0].trim(), string);
								subway_info_list.add(LTC_Contents);
								
								isFound = true;
							}
						}
					}
					else
					{
						// Any status other than 200 gives a single "not provided" row, and isFound
						// is set so the generic fallback is not added as well.
						LTC_Contents = new List_Where_When("도착 정보가 제공되지 않습니다.", " ", "차후 업데이트 예정");
						subway_info_list.add(LTC_Contents);

						isFound = true;
					}

					urlConnection.disconnect();
				}
			}
			catch (Exception e)
			{
				Log.e("error", e.toString());
			}
			
			// Reached with no rows after a failed request, an empty itemList or any exception.
			if (isFound == false)
			{
				LTC_Contents = new List_Where_When(" ", " ", "도착 정보가 없습니다.");
				subway_info_list.add(LTC_Contents);
			}
		}
		
		// The contents adapter is replaced rather than updated, so the adapter on screen keeps its
		// old list until mCompleteHandler sets this one.
		adapter_Contents = new ListAdapter_Contents(Subway_Info.this, R.layout.subway_arrive_contents, subway_info_list);
	}
}
