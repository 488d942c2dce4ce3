/*
 * Shows a searchable list of subway stations and opens details, favorites, maps or a purchase flow
 * for them. onCreateView picks a white or black layout from a stored preference, shows a progress
 * dialog and runs MAKE_SUBWAY_DB on a background thread. That method compares a server version
 * file with the stored version and refreshes three text files in internal storage, then signals
 * CompleteHandler, which closes the dialog and loads the station file into searchList through
 * SHOW_SUBWAY_LIST. Typing filters searchList into newSearchList with SoundSearcher, and
 * search_mode records which of the two lists is on screen. Click handlers copy that list into
 * tempList, and the AsyncTasks read rows from it by position.
 */
package exam.RealtimeSubway_NoAD;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Tab2 extends Fragment {
	/**
	 * Loaded from the "Preferece" file in onCreateView; because onCreateView runs before onStart
	 * in the fragment lifecycle, onStart can read it safely.
	 */
	SharedPreferences pref;
	ListView listview;
	ProgressDialog pd;
	EditText searchStation;
	/**
	 * Every station parsed from the station file; it is rebuilt from scratch on each
	 * SHOW_SUBWAY_LIST call and is the source for every search.
	 */
	ArrayList<List_Title_Contents> searchList = new ArrayList<List_Title_Contents>();
	/**
	 * Filtered copies of matching searchList rows; it is cleared and refilled in place on each
	 * non-empty keystroke.
	 */
	ArrayList<List_Title_Contents> newSearchList = new ArrayList<List_Title_Contents>();
	/**
	 * Points at whichever list was on screen at the last click, so a clicked row position indexes
	 * the same row here; the AsyncTasks read it later by that position.
	 */
	ArrayList<List_Title_Contents> tempList = new ArrayList<List_Title_Contents>();
	ListAdapter adapter;
	List_Title_Contents temp_LTC;
	NodeList itemList;
	/**
	 * 0 while the full list is shown, 1 while a filtered list is shown; set only by the text
	 * watcher.
	 */
	int search_mode = 0;
	TextView text_StationName, text_LineName, map_button;
	/**
	 * Scratch value overwritten for each row drawn by ListAdapter.getView.
	 */
	String LineNo = "";
	/**
	 * Names of the three files in the app's internal storage that MAKE_SUBWAY_DB writes; only the
	 * first is read back in this class.
	 */
	String file_name = "subway_database.txt";
	String file_name2 = "subway_naver.txt";
	String file_name3 = "subway_link_info.txt";
	/**
	 * 1 selects the white theme; any other stored value selects black, both for layouts and for
	 * row text colors.
	 */
	int background_color = 1;
	int is_currently_subscribed = 0;
	Context mContext;

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them.
	 */
	public Tab2() {
	}

	public Tab2(Context ctx) {
		this.mContext = ctx;
	}

	/**
	 * When a favorite has been added, clearing the search box fires the text watcher with empty
	 * text, which puts the full list back on screen.
	 */
	public void onStart() {
		super.onStart();

		// Defaults to 0, so nothing is cleared until the long-press menu stores 1.
		int is_favorite_refresh_ready = pref.getInt("is_favorite_refresh_ready", 0);

		if (is_favorite_refresh_ready == 1) {
			searchStation.setText(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public View onCreateView(LayoutInflater inflate, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView;
		// The file name "Preferece" must be spelled the same wherever this preference file is
		// opened, or the stored keys will not be found.
		pref = getActivity().getSharedPreferences("Preferece", Context.MODE_PRIVATE);
		background_color = pref.getInt("background_color", 1);
		if (background_color == 1) {
			rootView = inflate.inflate(R.layout.tab2_white, container, false);
		} else {
			rootView = inflate.inflate(R.layout.tab2_black, container, false);
		}
		/*** RESOURCE ID MATCHING ***/
		listview = rootView.findViewById(R.id.LV);
		searchStation = rootView.findViewById(R.id.search_Station);
		// The watcher is active before loading ends, so typing during loading filters the
		// still-empty searchList.
		searchStation.addTextChangedListener(textWatcherInput);
		map_button = rootView.findViewById(R.id.map_button);
		map_button.setOnClickListener(textview_clicklistener);

		/*** NEED TO LONG TIME ASYNC TASK ***/
		pd = ProgressDialog.show(getActivity(), "", "Loading...",
				true);
		// Network access on Android's main thread throws, so loading runs here and hands control
		// back to the UI through CompleteHandler.
		new Thread() {
			public void run() {
				/* LOAD LOCAL & SERVER DATABASES ***/
				MAKE_SUBWAY_DB();
				// Sent only after all three files have been written, so SHOW_SUBWAY_LIST reads the
				// final station file.
				CompleteHandler.sendEmptyMessage(0);
				/*****************************************/

				return;
			}
		}.start();
		/*****************************************/

		/*** CHANGE BACKGROUND COLOR DEPENDS ON SELECTED ONE ***/
		if (background_color == 1) {
			rootView.setBackgroundColor(getResources().getColor(
					android.R.color.white));
		} else {
			rootView.setBackgroundColor(getResources().getColor(
					android.R.color.black));
		}
		/*****************************************/
		return rootView;
	}

	/**
	 * A Handler made with no arguments binds to the looper of the thread that creates it, so
	 * handleMessage runs there instead of on the loading thread, which is what lets it touch
	 * views.
	 */
	public Handler CompleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
			SHOW_SUBWAY_LIST();
		}
	};

	/**
	 * Runs on the loading thread, in three steps that each repeat one pattern: check the server
	 * version, then seed or refresh each of the three files. A refresh counts only if every
	 * download succeeds, and only then is the new version stored.
	 */
	public void MAKE_SUBWAY_DB() {
		Resources res = getResources();
		InputStream fis;
		BufferedReader in_stream = null;
		int is_updated = 0;
		// pref was already set by onCreateView before this thread started, so reading it here is
		// valid.
		int DB_version = pref.getInt("DB_version", 0);
		String tmp = "";

		pref = getActivity().getSharedPreferences("Preferece", Context.MODE_PRIVATE);

		// Staged changes stay uncommitted until the end of the method, so DB_version advances only
		// if all three downloads succeeded.
		SharedPreferences.Editor editor = pref.edit();

		/*** CHECK WHETHER THE DATABASE IS LATEST ***/
		try {
			// The version file is expected to hold lines of the form "Version:N".
			URL url = new URL(getResources().getString(R.string.notice_server)
					+ "version_DB_subway.txt");

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			if (conn != null) {
				conn.setConnectTimeout(1000);
				conn.setUseCaches(false);

				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					in_stream = new BufferedReader(new InputStreamReader(
							conn.getInputStream(), "UTF-8"));

					try {
						while (true) {
							tmp = in_stream.readLine();

							if (tmp == null) {
								break;
							}

							// SKIP SHORT LINES & COMMENT LINES
							if (tmp.length() < 3 || tmp.substring(0, 2).equals("//")) {
								continue;
							}

							// A line of 3 to 6 characters makes substring(0, 7) throw, which the
							// inner catch turns into the end of the scan.
							if (tmp.substring(0, 7).equals("Version")) {
								String[] version = tmp.split(":");

								// STOP AT A VERSION THAT IS NOT NEWER THAN THE LOCAL ONE
								if (Integer.parseInt(version[1]) <= DB_version) {
									break;
								}

								// Each newer version overwrites the staged value; for example,
								// with a stored 5 and a single line "Version:6", 6 is staged and
								// is_updated becomes 1.
								editor.putInt("DB_version",
										Integer.parseInt(version[1])); // CURRENT DB VERSION, COMMITTED AFTER THE DOWNLOADS

								is_updated = 1;
							}
						}
					} catch (Exception ex) {
						// A MALFORMED LINE ENDS THE CHECK, KEEPING THE RESULT SO FAR
					}
					in_stream.close();
				} else {
					is_updated = 0;
				}
			}
		} catch (Exception ex) {
			// Any network failure during the check means no update; the existing files stay as
			// they are.
			is_updated = 0;
		}
		/*****************************************/

		/*** START : LOAD LOCAL & SERVER DATABASE ***/
		File sub_file;
		FileOutputStream os;
		int local_ok = 0;
		int server_ok = 0;
		tmp = "";
		// Whether this file exists decides the path: an existing file is replaced only by a server
		// copy, and a missing one is first seeded from the bundled raw resource.
		sub_file = new File(getActivity().getFilesDir(), file_name);
		// IF local DATABASE ISN'T EMPTY
		if (sub_file.exists()) {
			// With no update pending, tmp stays empty and both flags stay 0, so the write at the
			// end of this step is skipped and the file is untouched.
			if (is_updated == 1) {
				/*** LOAD SERVER DATABASE FOR LATEST DATABASE ***/
				try {
					URL url = new URL(getResources().getString(R.string.notice_server)
							+ "subway_DB.txt");

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();

					if (conn != null) {
						conn.setConnectTimeout(1000);
						conn.setUseCaches(false);

						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							in_stream = new BufferedReader(
									new InputStreamReader(
											conn.getInputStream(), "UTF-8"));

							while (true) {
								String line_buf = in_stream.readLine();

								if (line_buf == null) {
									break;
								} else {
									// readLine strips line terminators, so each line gets "\n"
									// added back, including the last one.
									tmp += line_buf + "\n";
								}
							}
							in_stream.close();

							server_ok = 1;
						}
					}

					conn.disconnect();
				} catch (Exception ex) {
					Log.e("error", ex.toString());
					server_ok = 0;
				}
			}
		} else {
			/*** IF local DATABASE IS EMPTY ***/
			tmp = "";

			/*** LOAD LOCAL DATABASE ***/
			try {
				// The bundled copy gives a first-run station list even when the server cannot be
				// reached.
				fis = res.openRawResource(R.raw.subway_db);
				in_stream = new BufferedReader(new InputStreamReader(fis,
						"UTF-8"));

				while (true) {
					String line_buf = in_stream.readLine();

					if (line_buf == null) {
						break;
					} else {
						tmp += line_buf + "\n";
					}
				}
				in_stream.close();
				local_ok = 1;
			} catch (Exception ex) {
				local_ok = 0;
			}
			/*****************************************/
			/*** IF NEED TO UPDATE ***/
			if (is_updated == 1) {
				try {
					URL url = new URL(getResources().getString(R.string.notice_server)
							+ "subway_DB.txt");

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();

					if (conn != null) {
						conn.setConnectTimeout(1000);
						conn.setUseCaches(false);

						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							String server_tmp = "";
							in_stream = new BufferedReader(
									new InputStreamReader(
											conn.getInputStream(), "UTF-8"));

							while (true) {
								String line_buf = in_stream.readLine();

								if (line_buf == null) {
									break;
								} else {
									server_tmp += line_buf + "\n";
								}
							}
							in_stream.close();

							// The server text replaces the bundled text only after a complete
							// read; a failure partway leaves tmp holding the bundled copy, and
							// local_ok makes it be written.
							tmp = server_tmp;
							server_ok = 1;
						}
					}

					conn.disconnect();
				} catch (Exception ex) {
					Log.e("error", ex.toString());
					server_ok = 0;
				}
			}
			/*****************************************/
		}

		if (server_ok == 0) {
			is_updated = 0; // A FAILED DOWNLOAD KEEPS THE STORED VERSION, SO THE UPDATE IS TRIED AGAIN
		}
		// openFileOutput with MODE_PRIVATE truncates the file. getBytes uses the platform charset,
		// which is UTF-8 on Android and so matches the UTF-8 reader in SHOW_SUBWAY_LIST.
		if (server_ok == 1 || local_ok == 1) {
			try {
				os = getActivity().openFileOutput(file_name, Context.MODE_PRIVATE);
				os.write(tmp.getBytes());
				os.close();
			} catch (IOException ex) {
			}
		}
		/***** END : LOAD LOCAL & SERVER DATABASE *****/

		server_ok = 0;
		local_ok = 0;
		tmp = "";

		/*** START : LOAD LOCAL & SERVER DATABASE FOR NAVER ***/
		sub_file = new File(getActivity().getFilesDir(), file_name2);
		// Same seed-or-refresh pattern as the station file, for the second file and its own raw
		// resource and server name.
		if (sub_file.exists()) {
			if (is_updated == 1) {
				try {
					URL url = new URL(getResources().getString(R.string.notice_server)
							+ "subway_DB_naver.txt");

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();

					if (conn != null) {
						conn.setConnectTimeout(1000);
						conn.setUseCaches(false);

						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							in_stream = new BufferedReader(
									new InputStreamReader(
											conn.getInputStream(), "UTF-8"));

							while (true) {
								String line_buf = in_stream.readLine();

								if (line_buf == null) {
									break;
								} else {
									tmp += line_buf + "\n";
								}
							}
							in_stream.close();

							server_ok = 1;
						}
					}

					conn.disconnect();
				} catch (Exception ex) {
					Log.e("error", ex.toString());
					server_ok = 0;
				}
			}
		} else {
			tmp = "";
			try {
				fis = res.openRawResource(R.raw.subway_db_naver);
				in_stream = new BufferedReader(new InputStreamReader(fis,
						"UTF-8"));

				while (true) {
					String line_buf = in_stream.readLine();

					if (line_buf == null) {
						break;
					} else {
						tmp += line_buf + "\n";
					}
				}
				in_stream.close();

				local_ok = 1;
			} catch (Exception ex) {
				local_ok = 0;
			}
			if (is_updated == 1) {
				try {
					URL url = new URL(getResources().getString(R.string.notice_server)
							+ "subway_DB_naver.txt");

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();

					if (conn != null) {
						conn.setConnectTimeout(1000);
						conn.setUseCaches(false);

						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							String server_tmp = "";
							in_stream = new BufferedReader(
									new InputStreamReader(
											conn.getInputStream(), "UTF-8"));

							while (true) {
								String line_buf = in_stream.readLine();

								if (line_buf == null) {
									break;
								} else {
									server_tmp += line_buf + "\n";
								}
							}
							in_stream.close();

							tmp = server_tmp;
							server_ok = 1;
						}
					}

					conn.disconnect();
				} catch (Exception ex) {
					Log.e("error", ex.toString());
					server_ok = 0;
				}
			}
		}
		if (server_ok == 0) {
			is_updated = 0; // A FAILED DOWNLOAD KEEPS THE STORED VERSION, SO THE UPDATE IS TRIED AGAIN
		}
		if (server_ok == 1 || local_ok == 1) {
			try {
				os = getActivity().openFileOutput(file_name2, Context.MODE_PRIVATE);
				os.write(tmp.getBytes());
				os.close();
			} catch (IOException ex) {
			}
		}
		/***** END : LOAD LOCAL & SERVER DATABASE FOR NAVER *****/

		server_ok = 0;
		local_ok = 0;
		tmp = "";
		/***** START : LOAD LOCAL & SERVER DATABASE FOR MAP LINK*****/
		sub_file = new File(getActivity().getFilesDir(), file_name3);
		// Same pattern again for the map-link file.
		if (sub_file.exists()) {
			if (is_updated == 1) {
				try {
					URL url = new URL(getResources().getString(R.string.notice_server)
							+ "subway_link.txt");

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();

					if (conn != null) {
						conn.setConnectTimeout(1000);
						conn.setUseCaches(false);

						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							in_stream = new BufferedReader(
									new InputStreamReader(
											conn.getInputStream(), "UTF-8"));

							while (true) {
								String line_buf = in_stream.readLine();

								if (line_buf == null) {
									break;
								} else {
									tmp += line_buf + "\n";
								}
							}
							in_stream.close();

							server_ok = 1;
						}
					}

					conn.disconnect();
				} catch (Exception ex) {
					Log.e("error", ex.toString());
					server_ok = 0;
				}
			}
		} else {
			tmp = "";
			try {
				fis = res.openRawResource(R.raw.subway_link);
				in_stream = new BufferedReader(new InputStreamReader(fis,
						"UTF-8"));

				while (true) {
					String line_buf = in_stream.readLine();

					if (line_buf == null) {
						break;
					} else {
						tmp += line_buf + "\n";
					}
				}
				in_stream.close();

				local_ok = 1;
			} catch (Exception ex) {
				local_ok = 0;
			}
			if (is_updated == 1) {
				try {
					URL url = new URL(getResources().getString(R.string.notice_server)
							+ "subway_link.txt");

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();

					if (conn != null) {
						conn.setConnectTimeout(1000);
						conn.setUseCaches(false);

						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							String server_tmp = "";
							in_stream = new BufferedReader(
									new InputStreamReader(
											conn.getInputStream(), "UTF-8"));

							while (true) {
								String line_buf = in_stream.readLine();

								if (line_buf == null) {
									break;
								} else {
									server_tmp += line_buf + "\n";
								}
							}
							in_stream.close();

							tmp = server_tmp;
							server_ok = 1;
						}
					}

					conn.disconnect();
				} catch (Exception ex) {
					Log.e("error", ex.toString());
					server_ok = 0;
				}
			}
		}
		if (server_ok == 0) {
			is_updated = 0; // A FAILED DOWNLOAD KEEPS THE STORED VERSION, SO THE UPDATE IS TRIED AGAIN
		}
		if (server_ok == 1 || local_ok == 1) {
			try {
				os = getActivity().openFileOutput(file_name3, Context.MODE_PRIVATE);
				os.write(tmp.getBytes());
				os.close();
			} catch (IOException ex) {
			}
		}
		// Reached with 1 only if every step's download succeeded; otherwise the stored version is
		// kept and the next launch checks and downloads again.
		if (is_updated == 1) {
			editor.commit();
		}
		/***** END : LOAD LOCAL & SERVER DATABASE FOR MAP LINK*****/
	}

	/**
	 * Runs on the UI thread from CompleteHandler. Each tab-separated line gives station name,
	 * station number, line name, line number and an optional timetable field; a four-field line
	 * gets TimeTable "0". A missing file leaves the list empty, but an adapter is still attached.
	 */
	public void SHOW_SUBWAY_LIST() {
		searchList.clear();
		try {
			InputStream is = getActivity().openFileInput(file_name);
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			BufferedReader reader = new BufferedReader(isr);

			while (true) {
				/*** READ LINE BY LINE ***/
				String reader_str = reader.readLine();

				if (reader_str == null) {
					break;
				}
				String[] words = reader_str.split("\t");
				if (words.length < 4) {
					continue; // A BLANK OR SHORT LINE HOLDS NO STATION
				}
				temp_LTC = new List_Title_Contents(words[0], words[1],
						words[2], words[3], words.length >= 5 ? words[4] : "0");
				searchList.add(temp_LTC);
			}
			reader.close();

			Log.e("1", "1");
		} catch (FileNotFoundException ex) {
			Log.e("error", ex.toString());
		} catch (IOException ex) {
			Log.e("error", ex.toString());
		}
		// ArrayAdapter keeps the list it is given, so the adapter shows searchList itself and not
		// a copy.
		adapter = new ListAdapter(getActivity(),
				R.layout.row_main, searchList);
		listview.setAdapter(adapter);
		listview.setOnItemLongClickListener(ItemLongClickListener);
		listview.setOnItemClickListener(ItemShortClickListener);
	}

	AdapterView.OnItemLongClickListener ItemLongClickListener = new AdapterView.OnItemLongClickListener() { // ITEM
																					// LONG
																					// TOUCH
																					// -->
																					// SHOW
																					// MENU
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {

			// Choosing the list that is on screen makes position refer to the row the user
			// pressed.
			if (search_mode == 0) {
				tempList = searchList;
			} else {
				tempList = newSearchList;
			}

			// The order of these labels fixes the indexes 0 to 2 that the switch below handles.
			final String[] items = { "\n★ 즐겨찾기 등록\n", // add to favorites
					"\n주소 & 전화번호\n", // open api load
					"\n지도 보기\n" }; // show on map

			AlertDialog.Builder ab = new AlertDialog.Builder(
					getActivity());
			ab.setTitle(tempList.get(position).StationName + "역 ("
					+ tempList.get(position).LineName + ")");
			// -1 starts with no item checked; picking any item runs the switch and then dismisses
			// the dialog.
			ab.setSingleChoiceItems(items, -1,
					new DialogInterface.OnClickListener() { // SELECT MENU
						public void onClick(DialogInterface dialog, int id) {
							switch (id) {
							case 0: // ★ 즐겨찾기 등록
								if (tempList.get(position) != null) {
									// Uses the same five-field, tab-separated order as the station
									// file, with one line per favorite.
									String favorite_str = tempList
											.get(position).StationName
											+ "\t"
											+ tempList.get(position).StationNo
											+ "\t"
											+ tempList.get(position).LineName
											+ "\t"
											+ tempList.get(position).LineNo
											+ "\t"
											+ tempList.get(position).TimeTable
											+ "\n";
									try {
										FileOutputStream os = getActivity()
												.openFileOutput(
														"favorite.txt",
														Context.MODE_APPEND); // MODE_APPEND
										// appends to the file,
										// creating it if missing
										os.write(favorite_str.getBytes());
										os.close();
										pref = getActivity().getSharedPreferences("Preferece", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = pref
												.edit();
										// onStart in this fragment reads this flag to reset the
										// search box.
										editor.putInt(
												"is_favorite_refresh_ready", 1);
										editor.commit();

										Toast toast = Toast
												.makeText(
														getActivity(),
														"즐겨찾기 등록 완료",
														Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										// Toast.getView can return null, as it does for text
										// toasts on recent Android versions, and then the enlarged
										// white styling is skipped.
										LinearLayout toastLayout = (LinearLayout) toast
												.getView();
										if (toastLayout != null) {
											TextView toastTV = (TextView) toastLayout
													.getChildAt(0);
											toastTV.setTextSize(20);
											toastTV.setTextColor(Color
													.parseColor("#FFFFFF"));
										}
										toast.show();
									} catch (IOException e) {
									}
								}
								break;
							case 1: // 주소 & 전화번호
								// Only the position is passed; the task reads the row from
								// tempList when it runs.
								new Load_Station_Info().execute(position);
								break;
							case 2: // 지도 보기
								new Load_MAP_Station().execute(position);
								break;
							default: // DO NOTHING
								break;
							}

							dialog.dismiss();
						}
					});
			AlertDialog alert = ab.create();
			alert.show();

			return true;
		}
	};

	/**
	 * Runs two gates before opening station details: a stored is_updated of 0 sends the user to
	 * the store page instead, and a missing active subscription starts the purchase flow.
	 */
	AdapterView.OnItemClickListener ItemShortClickListener = new AdapterView.OnItemClickListener() { // ITEM
																				// TOUCH
																				// -->
																				// SHOW
																				// SUBWAY
																				// INFO
																				// PAGE
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			pref = getActivity().getSharedPreferences("Preferece", Context.MODE_PRIVATE);

			// The default of 1 keeps the gate open until a 0 has been stored under this key.
			if (pref.getInt("is_updated", 1) == 0) {
				/*** Play 스토어에서 업데이트 ****************************************/
				new AlertDialog.Builder(getActivity())
						.setMessage(
								"\n아래의 [Update] 버튼을 눌러\n\nPlay 스토어에서 업데이트를 하세요\n")
						.setPositiveButton("Update",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent marketIntent = new Intent(
												Intent.ACTION_VIEW);
										marketIntent
												.setData(Uri
														.parse("market://details?id="
																+ getActivity()
																		.getPackageName()));
										startActivity(marketIntent);
									}
								}).show();
				/*********************************************************************/
			} else {
				int is_purchased = 0;

				// The cast requires the host activity to be RealtimeSubway, whose billing service
				// binder, product id and payload are used below.
				RealtimeSubway main = (RealtimeSubway) getActivity();

				try {
					// In-app Billing API version 3 call listing owned subscriptions ("subs"); the
					// null continuation token asks for the first page.
					Bundle ownedItems = main.mService.getPurchases(3,
							main.getPackageName(), "subs", null);

					int response = ownedItems.getInt("RESPONSE_CODE");

					/********************************/
					// 결제 된 목록을 가져왔다면..
					if (response == 0) {
						ArrayList<String> dataList = ownedItems
								.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

						// Any purchase whose JSON has autoRenewing "true" counts as an active
						// subscription.
						for (int i = 0; i < dataList.size(); i++) {
							String data = dataList.get(i);

							JSONObject jsonObject = new JSONObject(data);

							if (jsonObject.getString("autoRenewing")
									.equals("true")) {
								is_purchased = 1;
							}
						}

						/********************************/
						// 이미 구독을 했는지 여부
						if (is_purchased == 0) {
							Bundle buyIntentBundle = main.mService
									.getBuyIntent(3, main.getPackageName(),
											main.productId, main.purchase_type,
											main.developerPayload);

							PendingIntent pendingIntent = buyIntentBundle
									.getParcelable("BUY_INTENT");

							// The purchase result comes back to the activity under request code
							// 1001, not to this fragment.
							main.startIntentSenderForResult(
									pendingIntent.getIntentSender(), 1001,
									new Intent(), 0, 0, 0);
						} else {
							// Subscribed users get the station details screen, with all five row
							// fields passed as extras.
							if (search_mode == 0) {
								tempList = searchList;
							} else {
								tempList = newSearchList;
							}

							Intent intent = new Intent(getActivity(),
									Subway_Info.class);
							intent.putExtra("StationName",
									tempList.get(position).StationName);
							intent.putExtra("StationNo",
									tempList.get(position).StationNo);
							intent.putExtra("LineName",
									tempList.get(position).LineName);
							intent.putExtra("LineNo",
									tempList.get(position).LineNo);
							intent.putExtra("TimeTable",
									tempList.get(position).TimeTable);
							startActivity(intent);
						}
					}
					/********************************/
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	View.OnClickListener textview_clicklistener = new View.OnClickListener() { // 노선도
																				// 본문
																				// 파일
																				// 보여주기
																				// 클릭
																				// 리스너
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), Subway_MAP.class);
			startActivity(intent);
		}
	};

	TextWatcher textWatcherInput = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Empty text restores the full list and sets search_mode back to 0, which the click
			// handlers depend on.
			if (s.length() == 0) {
				search_mode = 0;
				adapter = new ListAdapter(getActivity(),
						R.layout.row_main, searchList);
				listview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				// Each keystroke rebuilds the whole filter from searchList, so deleting characters
				// widens the results again.
				search_mode = 1;

				// 리스트를 초기화한다
				newSearchList.clear();

				// 입력하는 단어를 가진 역들을 찾는다.
				for (int i = 0; i < searchList.size(); i++) {
					if (SoundSearcher.matchString(searchList.get(i).StationName, s.toString())) {
						temp_LTC = new List_Title_Contents(
								searchList.get(i).StationName,
								searchList.get(i).StationNo,
								searchList.get(i).LineName,
								searchList.get(i).LineNo,
								searchList.get(i).TimeTable);
						newSearchList.add(temp_LTC);
					}
				}

				adapter = new ListAdapter(getActivity(),
						R.layout.row_main, newSearchList);
				listview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Matches search text against names where a bare Hangul initial consonant stands for any
	 * syllable that begins with it. It relies on the Unicode Hangul syllable block, where
	 * syllables run from 44032 to 55203 in groups of 588 (21 vowels times 28 finals) per initial
	 * consonant.
	 */
	public static class SoundSearcher {
		private static final char HANGUL_BEGIN_UNICODE = 44032;
		private static final char HANGUL_LAST_UNICODE = 55203;
		private static final char HANGUL_BASE_UNIT = 588;
		/**
		 * Index i must be the i-th initial consonant in Unicode syllable order, since
		 * getInitialSound uses the group number as the index.
		 */
		private static final char[] INITIAL_SOUND = { 'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ',
				'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ',
				'ㅌ', 'ㅍ', 'ㅎ' };

		private static boolean isInitialSound(char c) {
			for (char initial : INITIAL_SOUND) {
				if (initial == c) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Precondition: c must be a Hangul syllable, or the index falls outside the array.
		 * Example: '나' is 45208, 45208 - 44032 = 1176, and 1176 / 588 = 2, which gives 'ㄴ'.
		 */
		private static char getInitialSound(char c) {
			int hanBegin = (c - HANGUL_BEGIN_UNICODE);
			int index = hanBegin / HANGUL_BASE_UNIT;
			return INITIAL_SOUND[index];
		}

		private static boolean isHangul(char c) {
			return HANGUL_BEGIN_UNICODE <= c && c <= HANGUL_LAST_UNICODE;
		}

		/**
		 * Tries every start position in value where search fits and compares it one character at a
		 * time. A bare initial in search matches a syllable with that initial, or the same
		 * character when value holds no syllable there; any other character must match exactly.
		 * Example: "서울역" with "ㅅㅇ" matches at start 0, since 서 begins with ㅅ and 울 with ㅇ. An
		 * empty search matches any name.
		 */
		public static boolean matchString(String value, String search) {
			int t = 0;
			// seof is the last start index at which search still fits inside value.
			int seof = value.length() - search.length();
			int slen = search.length();
			if (seof < 0)
				return false; // 검색어가 더 길면..

			for (int i = 0; i <= seof; i++) {
				t = 0;
				while (t < slen) {
					if (isInitialSound(search.charAt(t))) {
						if (isHangul(value.charAt(i + t))) {
							if (getInitialSound(value.charAt(i + t)) == search
									.charAt(t))
								t++;
							else
								break;
						} else {
							if (value.charAt(i + t) == search.charAt(t))
								t++;
							else
								break;
						}
					} else {
						if (value.charAt(i + t) == search.charAt(t))
							t++;
						else
							break;
					}
				}
				// Reaching slen means every character matched from start i.
				if (t == slen)
					return true;
			}
			return false;
		}
	}

	/**
	 * Immutable holder for one station row. Tab2 reads its private fields directly, as Java lets
	 * an enclosing class do with its nested classes.
	 */
	class List_Title_Contents {
		private String StationName, StationNo;
		private String LineName, LineNo, TimeTable;

		/**
		 * 생성자
		 */
		public List_Title_Contents(String StationName, String StationNo,
				String LineName, String LineNo, String TimeTable) {
			this.StationName = StationName;
			this.StationNo = StationNo;
			this.LineName = LineName;
			this.LineNo = LineNo;
			this.TimeTable = TimeTable;
		}

		public String getStationName() {
			return StationName;
		}

		public String getStationNo() {
			return StationNo;
		}

		public String getLineName() {
			return LineName;
		}

		public String getLineNo() {
			return LineNo;
		}

		public String getTimeTable() {
			return TimeTable;
		}
	}

	/**
	 * Draws each row as the station name plus a line name colored by the row's line number.
	 */
	public class ListAdapter extends ArrayAdapter<List_Title_Contents> {
		private ArrayList<List_Title_Contents> items;

		public ListAdapter(Context context, int textViewResourceId,
				ArrayList<List_Title_Contents> members) {
			super(context, textViewResourceId, members);
			this.items = members;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;

			// A recycled row view is reused, and only a missing one is inflated, so every text and
			// color must be set again on each call.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_main, null);
			} else {
				v = convertView;
			}

			List_Title_Contents li = items.get(position);

			if (li != null) {
				// The row's views are stored in fragment fields that are overwritten on every
				// call, so they hold only the last row drawn.
				text_StationName = v.findViewById(R.id.toptext);
				text_LineName = v.findViewById(R.id.bottomtext);
				if (text_StationName != null) {
					text_StationName.setText(li.getStationName());
					if (background_color == 1) {
						text_StationName.setTextColor(Color
								.parseColor("#000000"));
					} else {
						text_StationName.setTextColor(Color
								.parseColor("#FFFFFF"));
					}
				}
				if (text_LineName != null) {
					// The trailing spaces pad the line name; its color comes from the chain below.
					text_LineName.setText(li.getLineName() + "    ");
					LineNo = li.getLineNo();

					// LineName 색상
					// 1001 : 0D3692
					// 1002 : 33A23D
					// 1003 : FE5B10
					// 1004 : 32A1C8
					// 1005 : 8B50A4
					// 1006 : C55C1D
					// 1007 : 54640D
					// 1008 : F51361
					// 1009 : AA9872
					// 1075 : FFB300
					// 1077 : FF0000
					// 1063 : 32C6A6
					// 1061 : 32C6A6
					// 1067 : 32C6A6
					// 1069 : 8CADCB
					// 1071 : FFD400
					// 1065 : 3681B7
					// 2000 : 509F22
					// 3000 : FDA600

					if (LineNo.equals("1001")) {
						text_LineName.setTextColor(Color.parseColor("#0D3692"));
					} else if (LineNo.equals("1002")) {
						text_LineName.setTextColor(Color.parseColor("#33A23D"));
					} else if (LineNo.equals("1003")) {
						text_LineName.setTextColor(Color.parseColor("#FE5B10"));
					} else if (LineNo.equals("1004")) {
						text_LineName.setTextColor(Color.parseColor("#32A1C8"));
					} else if (LineNo.equals("1005")) {
						text_LineName.setTextColor(Color.parseColor("#8B50A4"));
					} else if (LineNo.equals("1006")) {
						text_LineName.setTextColor(Color.parseColor("#C55C1D"));
					} else if (LineNo.equals("1007")) {
						text_LineName.setTextColor(Color.parseColor("#54640D"));
					} else if (LineNo.equals("1008")) {
						text_LineName.setTextColor(Color.parseColor("#F51361"));
					} else if (LineNo.equals("1009")) {
						text_LineName.setTextColor(Color.parseColor("#AA9872"));
					} else if (LineNo.equals("1075")) {
						text_LineName.setTextColor(Color.parseColor("#FFB300"));
					} else if (LineNo.equals("1061")) {
						text_LineName.setTextColor(Color.parseColor("#32C6A6"));
					} else if (LineNo.equals("1069")) {
						text_LineName.setTextColor(Color.parseColor("#8CADCB"));
					} else if (LineNo.equals("1065")) {
						text_LineName.setTextColor(Color.parseColor("#3681B7"));
					} else if (LineNo.equals("1063")) {
						text_LineName.setTextColor(Color.parseColor("#32C6A6"));
					} else if (LineNo.equals("1067")) {
						text_LineName.setTextColor(Color.parseColor("#32C6A6"));
					} else if (LineNo.equals("1071")) {
						text_LineName.setTextColor(Color.parseColor("#FFD400"));
					} else if (LineNo.equals("1077")) {
						text_LineName.setTextColor(Color.parseColor("#FF0000"));
					} else if (LineNo.equals("2000")) {
						text_LineName.setTextColor(Color.parseColor("#509F22"));
					} else if (LineNo.equals("3000")) {
						text_LineName.setTextColor(Color.parseColor("#FDA600"));
					} else {
						// Any line number without a color of its own falls back to black.
						text_LineName.setTextColor(Color.parseColor("#000000"));
					}
				}
			}

			return v;
		}
	}

	/* ********************** ASYNC TASK FOR LOADING DATA (OPEN API)********************** */

	private class Load_Station_Info extends AsyncTask<Integer, Void, Void> {
		/**
		 * Holds the address and phone number of the last itemList element read; the dialog reads
		 * them when its runnable runs.
		 */
		String address, phoneNo;
		Toast toast;
		LinearLayout toastLayout;
		TextView toastTV;

		@Override
		protected Void doInBackground(final Integer... position) {
			try {
				URL url = new URL(
						getResources().getString(R.string.open_api) + "/api/rest/subwayInfo/getStatnById?statnId="
								+ tempList.get(position[0])
										.getStationNo()
								+ "&subwayId="
								+ tempList.get(position[0])
										.getLineNo());

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				if (conn != null) {
					conn.setConnectTimeout(1000);
					conn.setUseCaches(false);

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						BufferedReader in_stream = new BufferedReader(
								new InputStreamReader(conn.getInputStream(),
										"UTF-8"));

						// Only the first line of the response is read and parsed, so the XML must
						// arrive on a single line.
						String line_buf = in_stream.readLine();
						in_stream.close();

						DocumentBuilderFactory builderFactory = DocumentBuilderFactory
								.newInstance();
						DocumentBuilder builder;
						Document document;

						try {
							ByteArrayInputStream xml = new ByteArrayInputStream(
									line_buf.getBytes("UTF-8"));

							builder = builderFactory.newDocumentBuilder();
							document = builder.parse(xml);
							itemList = document.getElementsByTagName("itemList");
						} catch (Exception ex) {
							// Rethrowing sends parse errors to the outer catch, which shows the
							// same error toast as a network failure.
							throw ex;
						}

						for (int i = 0; i < itemList.getLength(); i++) {
							Node nNode = itemList.item(i); // itemList 태그를 가져온다

							if (nNode.getNodeType() == Node.ELEMENT_NODE) {
								Element eElement = (Element) nNode;

								address = eElement
										.getElementsByTagName("adres").item(0)
										.getTextContent();
								phoneNo = eElement.getElementsByTagName("telNo")
										.item(0).getTextContent();

								new Thread(new Runnable() {
									public void run() {
										// doInBackground cannot build dialogs itself, so a
										// main-looper Handler posts the dialog 100 ms later.
										new Handler(Looper.getMainLooper()).postDelayed(
												new Runnable() {
													public void run() {
														SpannableString s = new SpannableString(
																"\n"
																		+ tempList
																				.get(position[0]).StationName
																		+ "역"
																		+ " ("
																		+ tempList
																				.get(position[0]).LineName
																		+ ")"
																		+ "\n\n"
																		+ "==============\n\n"
																		+ address
																		+ "\n\n"
																		+ "☎ "
																		+ phoneNo
																		+ "\n");
														// Turns the phone number into a tappable link; the
														// movement method set after show is what makes the
														// link respond to taps.
														Linkify.addLinks(
																s,
																Linkify.PHONE_NUMBERS);

														AlertDialog a = new AlertDialog.Builder(
																getActivity())
																.setPositiveButton(
																		android.R.string.ok,
																		null)
																.setMessage(s)
																.create();
														a.show();

														((TextView) a
																.findViewById(android.R.id.message))
																.setMovementMethod(LinkMovementMethod
																		.getInstance());
													}
												}, 100);
									}
								}).start();
							}
						}
					}
				}
				conn.disconnect();
			} catch (Exception ex) {
				// Toasts must be shown on the main thread, so the error message is posted through
				// a main-looper Handler.
				new Thread(new Runnable() {
					public void run() {
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							public void run() {
								toast = Toast
										.makeText(
												getActivity(),
												"네트워크 연결 오류\n\n네트워크 상태를 확인하세요.",
												Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toastLayout = (LinearLayout) toast.getView();
								if (toastLayout != null) {
									toastTV = (TextView) toastLayout.getChildAt(0);
									toastTV.setTextSize(20);
									toastTV.setTextColor(Color.parseColor("#FFFFFF"));
								}
								toast.show();
							}
						}, 100);
					}
				}).start();
			}

			return null;
		}
	}

	/**
	 * Requests the station's coordinates from the open API and opens a map app at them through a
	 * geo URI.
	 */
	private class Load_MAP_Station extends AsyncTask<Integer, Void, Void> {
		String GPS_X, GPS_Y;
		Toast toast;
		LinearLayout toastLayout;
		TextView toastTV;

		@Override
		protected Void doInBackground(Integer... position) {
			try {
				URL url = new URL(
						getResources().getString(R.string.open_api) + "/api/rest/subwayInfo/getArvlByInfo?statnId="
								+ tempList.get(position[0])
										.getStationNo()
								+ "&subwayId="
								+ tempList.get(position[0])
										.getLineNo());

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				if (conn != null) {
					conn.setConnectTimeout(1000);
					conn.setUseCaches(false);

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						BufferedReader in_stream = new BufferedReader(
								new InputStreamReader(conn.getInputStream(),
										"UTF-8"));

						String line_buf = in_stream.readLine();
						in_stream.close();

						DocumentBuilderFactory builderFactory = DocumentBuilderFactory
								.newInstance();
						DocumentBuilder builder;
						Document document;

						try {
							ByteArrayInputStream xml = new ByteArrayInputStream(
									line_buf.getBytes("UTF-8"));

							builder = builderFactory.newDocumentBuilder();
							document = builder.parse(xml);
							itemList = document.getElementsByTagName("itemList");
						} catch (Exception ex) {
							throw ex;
						}

						for (int i = 0; i < itemList.getLength(); i++) {
							Node nNode = itemList.item(i); // itemList 태그를 가져온다

							if (nNode.getNodeType() == Node.ELEMENT_NODE) {
								Element eElement = (Element) nNode;
								GPS_X = eElement.getElementsByTagName("gpsX")
										.item(0).getTextContent();
								GPS_Y = eElement.getElementsByTagName("gpsY")
										.item(0).getTextContent();
							}
						}

						// OPEN THE MAP AT THE LAST READ COORDINATES; NONE READ IS A FAILURE
						if (GPS_X == null) {
							throw new Exception("no itemList");
						}
						// A geo URI takes latitude first, so gpsY is used as the latitude and gpsX
						// as the longitude.
						String location = "geo:" + GPS_Y + "," + GPS_X;
						Intent mapIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse(location));
						// If no app handles geo URIs, startActivity throws, and the catch below
						// shows the error toast.
						startActivity(mapIntent);
					}
				}
				conn.disconnect();
			} catch (Exception ex) {
				// Every failure, whether network, parse, missing coordinates or no map app, ends
				// in this same toast on the main thread.
				new Thread(new Runnable() {
					public void run() {
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							public void run() {
								toast = Toast
										.makeText(
												getActivity(),
												"네트워크 연결 오류\n\n네트워크 상태를 확인하세요.",
												Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toastLayout = (LinearLayout) toast.getView();
								if (toastLayout != null) {
									toastTV = (TextView) toastLayout.getChildAt(0);
									toastTV.setTextSize(20);
									toastTV.setTextColor(Color.parseColor("#FFFFFF"));
								}
								toast.show();
							}
						}, 100);
					}
				}).start();
			}

			return null;
		}
	}
	/* ********************** ASYNC TASK FOR LOADING DATA (OPEN API) END********************** */
}
