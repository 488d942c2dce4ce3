/*
 * Shows the user's saved favorite stations as a themed list, where a row can open station details,
 * an address-and-phone dialog or a map, or be removed. Favorites live in the private file
 * favorite.txt, one tab-separated line per station. SHOW_FAVORITE_LIST rebuilds favoriteList from
 * that file, adds a timetable value looked up in subway_database.txt, and binds a fresh
 * ListAdapter and both click listeners. The listeners and the two background tasks all find the
 * station by row position in favoriteList, so the list must match what the adapter shows. A tap
 * checks an update flag and the subscription state before it launches Subway_Info, while a long
 * press offers deletion, which rewrites or deletes the file and then reloads the list.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Tab1 extends Fragment {
    ProgressDialog pd;
    ListView listview;
    ListAdapter adapter;
    /**
     * Holds the itemList elements of the last parsed API response. Both background tasks write and
     * read it inside doInBackground, and AsyncTask.execute runs tasks one at a time on its serial
     * executor.
     */
    NodeList itemList;
    /**
     * Rows in file order, rebuilt from favorite.txt by SHOW_FAVORITE_LIST. Every listener and task
     * reads it by adapter position.
     */
    ArrayList<List_Title_Contents2> favoriteList = new ArrayList<List_Title_Contents2>();
    /**
     * Scratch value that getView overwrites for each row it binds.
     */
    String LineNo="";
    SharedPreferences pref;
    /**
     * Theme read from preferences in onCreateView. A value of 1 selects a white background with
     * black station text; any other value selects black with white text.
     */
    int background_color=1;
    String file_name="favorite.txt";
    /**
     * getView reuses these for whichever row it is binding, so they only point at the views of the
     * last bound row.
     */
    TextView text_StationName, text_LineName;
    Context mContext;


    /**
     * Scratch entry used while SHOW_FAVORITE_LIST builds the list.
     */
    List_Title_Contents2 temp_LTC;
    /**
     * Keeps the given context. The no-argument constructor below leaves mContext null.
     */
    public Tab1(Context context) {
        this.mContext = context; }
    /**
     * The framework recreates fragments through the public no-argument constructor.
     */
    public Tab1() {

    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Picks the layout by whether favorite.txt exists. With favorites it inflates tab1 and fills
     * its ListView at once; otherwise it inflates a themed empty-state layout that has no list.
     * listview is assigned only on the first path, so SHOW_FAVORITE_LIST can only run after a view
     * with favorites was built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View V;

        File file_favorite = new File(getActivity().getFilesDir(), file_name);

        // The theme is read before inflating because both the choice of empty-state layout and the
        // background below depend on it. A missing key gives 1, the white theme.
        pref=getActivity().getSharedPreferences("Preferece", Context.MODE_PRIVATE);
        background_color=pref.getInt("background_color",1);

        if(file_favorite.exists()) { // 즐겨찾기가 존재하면..
            V = inflater.inflate(R.layout.tab1, container, false);

            listview = V.findViewById(R.id.LV);
            SHOW_FAVORITE_LIST();
        }
        else {


            if(background_color==1)
                V = inflater.inflate(R.layout.tab1_nofavorite_white, container, false);
            else
                V = inflater.inflate(R.layout.tab1_nofavorite_black, container, false);
        }


        // Applies the background to whichever layout was chosen, so both paths match the theme.
        if(background_color==1)
            V.setBackgroundColor(getResources().getColor(android.R.color.white));
        else
            V.setBackgroundColor(getResources().getColor(android.R.color.black));


        return V;
    }

    /**
     * A long press opens a single-choice dialog titled with the row's station and line. Choice 0
     * deletes the favorite, 1 runs Load_Station_Info and 2 runs Load_MAP_Station for the same
     * position, and the dialog closes after any choice.
     */
    AdapterView.OnItemLongClickListener ItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

            CharSequence items[] = new CharSequence[] {"\n\u2606 즐겨찾기 삭제\n", "\n주소 & 전화번호\n", "\n지도 보기\n"};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(favoriteList.get(position).StationName+"역 ("+favoriteList.get(position).LineName+")");
            builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            String strBuffer1="";
                            // Stays 0 unless at least one line survives the filter. That decides
                            // later whether the whole file is removed.
                            int is_favorite_refresh_ready=0;
                            try {
                                FileInputStream fis1 = getActivity().openFileInput(file_name);
                                InputStreamReader is = new InputStreamReader(fis1, "UTF-8");
                                BufferedReader reader = new BufferedReader(is);
                                String line;
                                String[] favoriteText;

                                // Keeps every line whose second column differs from the chosen
                                // StationNo, so duplicate entries for one station are removed
                                // together. Example: in a three-line file with the second line
                                // chosen, two lines stay in the buffer and the flag becomes 1. A
                                // one-line file leaves an empty buffer and the flag at 0.
                                while ((line=reader.readLine())!=null) {
                                    favoriteText=line.split("\t");
                                    if (!favoriteList.get(position).StationNo.equals(favoriteText[1])) {
                                        // Rebuilds each kept line from its first four columns
                                        // only, so every line needs at least four tab-separated
                                        // fields.
                                        strBuffer1=strBuffer1+favoriteText[0]+"\t"+favoriteText[1]+"\t"+favoriteText[2]+"\t"+favoriteText[3]+"\n";
                                        is_favorite_refresh_ready=1;
                                    }
                                }
                                reader.close();
                            } catch (FileNotFoundException e) {
                                Log.e("error", e.toString());
                            }
                            catch (IOException e) {
                                Log.e("error", e.toString());
                            }
                            // Overwrites favorite.txt with the surviving lines. MODE_PRIVATE
                            // replaces the old content instead of appending to it.
                            if (!(favoriteList.get(position)==null)) {
                                try {

                                    FileOutputStream fos1 = getActivity().openFileOutput(file_name,Context.MODE_PRIVATE);
                                    fos1.write(strBuffer1.getBytes());
                                    fos1.close();

                                } catch (IOException e) {}
                            }
                            Toast toast= Toast.makeText(getActivity(), "즐겨찾기 삭제 완료", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            // Toast.getView can return null on newer platform versions. In that
                            // case the centered toast is shown without the larger white text.
                            LinearLayout toastLayout = (LinearLayout) toast.getView();
                            if (toastLayout != null) {
                                TextView toastTV = (TextView) toastLayout.getChildAt(0);
                                toastTV.setTextSize(20);

                                toastTV.setTextColor(Color.parseColor("#FFFFFF"));
                            }
                            toast.show();


                            // When no line was kept, the now-empty file is deleted so that
                            // onCreateView shows the empty-state layout next time. The flag is
                            // saved with commit, which writes synchronously.
                            if(is_favorite_refresh_ready==0) {
                                File file_favorite = new File(getActivity().getFilesDir(), file_name);
                                file_favorite.delete();

                                pref=getActivity().getSharedPreferences("Preferece", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putInt("is_favorite_refresh_ready",1);
                                editor.commit();
                            }

                            // Reloads the list from disk. If the file was just deleted, opening it
                            // fails, the error is logged and the list is rebound empty.
                            SHOW_FAVORITE_LIST();
                            break;
                        case 1:
                            // Both tasks take the row position and look up the station in
                            // favoriteList themselves on the background thread.
                            new Load_Station_Info().execute(position);
                            break;
                        case 2:
                            new Load_MAP_Station().execute(position);
                            break;

                    }
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return true;

        }
    };

    /**
     * A tap on a row only asks the user to update through the store page when the stored
     * is_updated value is 0. Otherwise it asks the billing service held by RealtimeSubway for
     * subscriptions and opens Subway_Info only if one is auto-renewing.
     */
    AdapterView.OnItemClickListener ItemShortClickListener = new AdapterView.OnItemClickListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {


            pref=getActivity().getSharedPreferences("Preferece", Context.MODE_PRIVATE);
            // A missing key counts as updated, so only an explicit 0 blocks the tap.
            int is_updated=pref.getInt("is_updated",1);

            if(is_updated==0) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("\n아래의 [Update] 버튼을 눌러\n\nPlay 스토어에서 업데이트를 하세요\n")
                        .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The market: URI with this app's package name opens its store listing.
                        intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
                        startActivity(intent);
                    }
                }).show();
            }
            else { // 구독 여부를 확인한 뒤 역 정보를 보여준다
                // The hosting activity must be RealtimeSubway with its billing service already
                // connected, since mService is used directly with no check.
                RealtimeSubway obj=(RealtimeSubway)getActivity();
                try {
                    // Asks billing API version 3 for purchases of type subs. A null continuation
                    // token requests only the first page.
                    Bundle ownedItems = obj.mService.getPurchases(3, obj.getPackageName(), "subs", null);
                    // Any nonzero response code ends the tap with no dialog and no new screen.
                    if (ownedItems.getInt("RESPONSE_CODE") == 0) {
                        ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        int is_subscribed=0;
                        // A subscription counts if any purchase record has autoRenewing equal to
                        // true. A record without that key throws JSONException, which is printed
                        // and ends the tap.
                        for (int i = 0; i < purchaseDataList.size(); i++) {
                            JSONObject purchaseData = new JSONObject(purchaseDataList.get(i));
                            if (purchaseData.getString("autoRenewing").equals("true")) {
                                is_subscribed=1;
                            }
                        }
                        if (is_subscribed==0) { // 구독 중이 아니면 구매 화면을 띄운다
                            // Requests a buy intent for the activity's product, purchase type and
                            // payload, then starts it through the activity with request code 1001.
                            // The result is delivered to the activity, not to this fragment.
                            Bundle buyIntentBundle = obj.mService.getBuyIntent(3, obj.getPackageName(), obj.productId, obj.purchase_type, obj.developerPayload);
                            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                            obj.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                        }
                        else {
                            // Passes the row's five fields to the detail screen, including the
                            // timetable value taken from subway_database.txt.
                            Intent intent = new Intent(getActivity(), Subway_Info.class);
                            intent.putExtra("StationName", favoriteList.get(position).StationName);
                            intent.putExtra("StationNo", favoriteList.get(position).StationNo);
                            intent.putExtra("LineName", favoriteList.get(position).LineName);
                            intent.putExtra("LineNo", favoriteList.get(position).LineNo);
                            intent.putExtra("TimeTable", favoriteList.get(position).TimeTable);
                            startActivity(intent);
                        }
                    }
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

    /**
     * Scans subway_database.txt for the first line whose second tab column equals StationNo and
     * returns that line's fifth column. It returns "0" when the matching line has fewer than five
     * columns, when no line matches, or when the file cannot be read. Lines with fewer than two
     * columns are skipped. Example: searching for S, a line with columns A, S, L, N, T returns T,
     * while a line A, S, L returns "0".
     */
    public String Extract_TimeTable(String StationNo) {
        String[] tempStationInfo;
        String strBuffer="0";

        try {
            FileInputStream fis = getActivity().openFileInput("subway_database.txt");
            InputStreamReader is = new InputStreamReader(fis, "UTF-8");
            BufferedReader reader = new BufferedReader(is);
            String line;

            while ((line=reader.readLine())!=null) {
                tempStationInfo=line.split("\t");
                if (tempStationInfo.length>=2) {
                    if (tempStationInfo[1].equals(StationNo)) {
                        if (tempStationInfo.length>=5) {
                            strBuffer=tempStationInfo[4];
                        }
                        else {
                            strBuffer="0";
                        }
                        break;
                    }
                }
            }
            reader.close();
        } catch (FileNotFoundException e) {
            Log.e("error", e.toString());
        }
        catch (IOException e) {
            Log.e("error", e.toString());
        }
        return strBuffer;
    }

    /**
     * Clears and refills favoriteList from favorite.txt, taking columns 0 to 3 as station name,
     * station number, line name and line number. It then binds a new adapter and both listeners.
     * It requires listview to have been set by onCreateView and the fragment to be attached to an
     * activity.
     */
    public void SHOW_FAVORITE_LIST() { // 즐겨찾기 보여주기.

        favoriteList.clear();
        try {
            FileInputStream fis = getActivity().openFileInput(file_name);
            InputStreamReader is = new InputStreamReader(fis, "UTF-8");
            BufferedReader reader = new BufferedReader(is);

            String line;
            String[] favoriteText;

            while ((line=reader.readLine())!=null) {
                favoriteText=line.split("\t");
                // Each favorite re-reads subway_database.txt through Extract_TimeTable, so the
                // cost grows with favorites times database lines. A line with fewer than four
                // fields throws ArrayIndexOutOfBoundsException, which is not among the caught
                // exceptions.
                temp_LTC = new List_Title_Contents2(favoriteText[0], favoriteText[1], favoriteText[2], favoriteText[3], Extract_TimeTable(favoriteText[1]));
                favoriteList.add(temp_LTC);
            }
            reader.close();
        } catch (FileNotFoundException e) {
            Log.e("error", e.toString());
        }
        catch (IOException e) {
            Log.e("error", e.toString());
        }

        // ListAdapter keeps this same favoriteList object in items. Later changes to the list show
        // only after a rebuild like this one or a notify call.
        adapter = new ListAdapter(getActivity(), R.layout.row_main, favoriteList);

        listview.setAdapter(adapter);

        listview.setOnItemLongClickListener(ItemLongClickListener);
        listview.setOnItemClickListener(ItemShortClickListener);

    }

    /**
     * Binds each favorite to a row_main view. The station name gets the theme's text color, and
     * the line name gets a color chosen by its line code.
     */
    public class ListAdapter extends ArrayAdapter<List_Title_Contents2> {
        private ArrayList<List_Title_Contents2> items;

        public ListAdapter(Context context, int textViewResourceId, ArrayList<List_Title_Contents2> items) {
            super(context, textViewResourceId, items);
            this.items=items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v=convertView;

            // Reuses a recycled row when the list provides one and inflates row_main only
            // otherwise.
            if (v==null) {
                LayoutInflater vi=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v=vi.inflate(R.layout.row_main, null);
            }
            List_Title_Contents2 list=items.get(position);




            if (list!=null) {

                text_StationName=v.findViewById(R.id.toptext);
                text_LineName=v.findViewById(R.id.bottomtext);

                if (text_StationName!=null) {
                    text_StationName.setText(list.getStationName());
                    if(background_color==1)
                        text_StationName.setTextColor(Color.parseColor("#000000"));
                    else
                        text_StationName.setTextColor(Color.parseColor("#FFFFFF"));
                }
                if(text_LineName!=null) {
                    // Trailing spaces pad the line label.
                    text_LineName.setText(list.getLineName() + "    ");


                    // Each listed line code gets a fixed color, and several codes share the same
                    // one. Any unlisted code, including an empty string, falls through to the
                    // default color at the end.
                    LineNo=list.getLineNo();
                    if((LineNo.equals("1001"))) {
                        text_LineName.setTextColor(Color.parseColor("#0D3692"));
                    }
                    else if(LineNo.equals("1002")) {
                        text_LineName.setTextColor(Color.parseColor("#33A23D"));
                    }
                    else if(LineNo.equals("1003")) {
                        text_LineName.setTextColor(Color.parseColor("#FE5B10"));
                    }
                    else if(LineNo.equals("1004")) {
                        text_LineName.setTextColor(Color.parseColor("#32A1C8"));
                    }
                    else if(LineNo.equals("1005")) {
                        text_LineName.setTextColor(Color.parseColor("#8B50A4"));
                    }
                    else if(LineNo.equals("1006")) {
                        text_LineName.setTextColor(Color.parseColor("#C55C1D"));
                    }
                    else if(LineNo.equals("1007")) {
                        text_LineName.setTextColor(Color.parseColor("#54640D"));
                    }
                    else if(LineNo.equals("1008")) {
                        text_LineName.setTextColor(Color.parseColor("#F51361"));
                    }
                    else if(LineNo.equals("1009")) {
                        text_LineName.setTextColor(Color.parseColor("#AA9872"));
                    }
                    else if(LineNo.equals("1075")) {
                        text_LineName.setTextColor(Color.parseColor("#FFB300"));
                    }
                    else if(LineNo.equals("1061")) {
                        text_LineName.setTextColor(Color.parseColor("#32C6A6"));
                    }
                    else if(LineNo.equals("1069")) {
                        text_LineName.setTextColor(Color.parseColor("#8CADCB"));
                    }
                    else if(LineNo.equals("1065")) {
                        text_LineName.setTextColor(Color.parseColor("#3681B7"));
                    }
                    else if(LineNo.equals("1063")) {
                        text_LineName.setTextColor(Color.parseColor("#32C6A6"));
                    }
                    else if(LineNo.equals("1067")) {
                        text_LineName.setTextColor(Color.parseColor("#32C6A6"));
                    }
                    else if(LineNo.equals("1071")) {
                        text_LineName.setTextColor(Color.parseColor("#FFD400"));
                    }
                    else if(LineNo.equals("1077")) {
                        text_LineName.setTextColor(Color.parseColor("#FF0000"));
                    }
                    else if(LineNo.equals("2000")) {
                        text_LineName.setTextColor(Color.parseColor("#509F22"));
                    }
                    else if(LineNo.equals("3000")) {
                        text_LineName.setTextColor(Color.parseColor("#FDA600"));
                    }
                    else {
                        text_LineName.setTextColor(Color.parseColor("#333333"));
                    }
                }

            }
            return v;
        }
    }

    /**
     * Holds one favorite: the four fields read from favorite.txt plus the timetable value from
     * subway_database.txt. Tab1 reads its private fields directly, which Java allows inside the
     * enclosing class.
     */
    class List_Title_Contents2 {
        private String StationName;
        private String StationNo;
        private String LineName;
        private String LineNo;
        private String TimeTable;

        public List_Title_Contents2(String StationName,String StationNo, String LineName, String LineNo, String TimeTable) { // 즐겨찾기 - StationName, StationNo, LineName, LineNo, TimeTable

            this.StationName=StationName;
            this.StationNo=StationNo;
            this.LineName=LineName;
            this.LineNo=LineNo;
            this.TimeTable=TimeTable;

        }

        public String getStationName() {
            return this.StationName;
        }

        public String getStationNo() {
            return this.StationNo;
        }

        public String getLineName() {
            return this.LineName;
        }

        public String getLineNo() {
            return this.LineNo;
        }

        public String getTimeTable() {
            return this.TimeTable;
        }

    }

    /**
     * Fetches the chosen station's record from the open_api service off the main thread and shows
     * its address and phone number in a dialog. Any failure, including a malformed or incomplete
     * response, ends in the same network error toast.
     */
    private class Load_Station_Info extends AsyncTask<Integer, Void, Void> {
        String phoneNo;
        String address;
        Toast toast;
        LinearLayout toastLayout;
        TextView toastTV;

        @Override
        protected Void doInBackground(Integer... favorite_number) { // 첫번째 try~catch는 네트워크 오류.

            try {
                // The base address comes from the open_api string resource. The station and line
                // numbers of row favorite_number[0] form the query.
                URL url = new URL(getResources().getString(R.string.open_api) + "/api/rest/subwayInfo/getStatnById?statnId="+favoriteList.get(favorite_number[0]).StationNo+"&subwayId="+favoriteList.get(favorite_number[0]).LineNo); //데이터를 가져오고
                HttpURLConnection urlconnection = (HttpURLConnection)url.openConnection();

                if(urlconnection != null){
                    // Sets a connect timeout of 1000 ms; no read timeout is set.
                    urlconnection.setConnectTimeout(1000);
                    urlconnection.setUseCaches(false);
                    if(urlconnection.getResponseCode() == HttpURLConnection.HTTP_OK){

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream(), "UTF-8"));
                        // Only the first line is read, so the XML body must arrive on one line to
                        // parse. A null line throws and reaches the outer catch.
                        String line=bufferedReader.readLine();
                        bufferedReader.close();

                        try {

                            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

                            InputStream inputStream1 = new ByteArrayInputStream(line.getBytes("UTF-8"));
                            Document doc = dbf.newDocumentBuilder().parse(inputStream1);
                            itemList = doc.getElementsByTagName("itemList");

                        } catch (Exception e2) { throw e2; }



                        for (int i = 0; i < itemList.getLength(); i++) {

                            Node itemNode = itemList.item(i);
                            if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
                                Element itemElement = (Element) itemNode;
                                // Takes the first adres and telNo child of each itemList element.
                                // A missing tag makes item(0) null, the call throws, and the error
                                // toast appears.
                                address=itemElement.getElementsByTagName("adres").item(0).getTextContent();
                                phoneNo=itemElement.getElementsByTagName("telNo").item(0).getTextContent();


                                // The dialog must be built on the main thread, so a Handler on the
                                // main looper posts it after 100 ms. One dialog is posted per
                                // itemList element, and each runnable reads address and phoneNo at
                                // the moment it runs.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                SpannableString message = new SpannableString("\n"+favoriteList.get(favorite_number[0]).StationName+"역 ("+favoriteList.get(favorite_number[0]).LineName+")"+ "\n\n==============\n\n"+address+"\n\n☎ "+phoneNo+"\n");
                                                // Turns the phone number into a tappable link. The
                                                // movement method set after show is what lets taps
                                                // reach it.
                                                Linkify.addLinks(message,Linkify.PHONE_NUMBERS);

                                                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                                        .setPositiveButton(android.R.string.ok, null)
                                                        .setMessage(message)
                                                        .create();
                                                dialog.show();
                                                // Make the textview clickable. Must be called after show()
                                                ((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance() );
                                            }
                                        }, 100);



                                    }
                                }).start();



                            }
                        }
                    }
                }
                // Reached only when no exception occurred. A non-200 response closes the
                // connection without showing anything.
                urlconnection.disconnect();
            }
            catch (Exception e1)  { // 네트워크 연결 오류

                // Uses the same main-looper posting as the dialog, since a toast also needs a
                // thread with a Looper.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                toast= Toast.makeText(getActivity(), "네트워크 연결 오류\n\n네트워크 상태를 확인하세요.", Toast.LENGTH_SHORT);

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
     * Looks up the station's coordinates through the getArvlByInfo endpoint and opens them in a
     * map app with a geo: intent. Failures end in the same error toast as Load_Station_Info.
     */
    private class Load_MAP_Station extends AsyncTask<Integer, Void, Void> {
        String GPS_X;
        String GPS_Y;
        Toast toast;
        LinearLayout toastLayout;
        TextView toastTV;

        @Override
        protected Void doInBackground(Integer... favorite_number) { // 첫번째 try~catch는 네트워크 오류.

            try {
                // The query is built like the station-info request, with a different API path.
                URL url = new URL(getResources().getString(R.string.open_api) + "/api/rest/subwayInfo/getArvlByInfo?statnId="+favoriteList.get(favorite_number[0]).StationNo+"&subwayId="+favoriteList.get(favorite_number[0]).LineNo); //데이터를 가져오고
                HttpURLConnection urlconnection = (HttpURLConnection)url.openConnection();

                if(urlconnection != null){
                    urlconnection.setConnectTimeout(1000);
                    urlconnection.setUseCaches(false);
                    if(urlconnection.getResponseCode() == HttpURLConnection.HTTP_OK){

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream(), "UTF-8"));
                        // As in Load_Station_Info, the whole XML must be on the first line.
                        String line=bufferedReader.readLine();
                        bufferedReader.close();

                        try {

                            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

                            InputStream inputStream1 = new ByteArrayInputStream(line.getBytes("UTF-8"));
                            Document doc = dbf.newDocumentBuilder().parse(inputStream1);
                            itemList = doc.getElementsByTagName("itemList");

                        } catch (Exception e2) { throw e2; }



                        // Each element overwrites GPS_X and GPS_Y, so the last itemList element
                        // decides the location.
                        for (int i = 0; i < itemList.getLength(); i++) { // Location

                            Node itemNode = itemList.item(i);
                            if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
                                Element itemElement = (Element) itemNode;
                                GPS_X=itemElement.getElementsByTagName("gpsX").item(0).getTextContent();
                                GPS_Y=itemElement.getElementsByTagName("gpsY").item(0).getTextContent();
                            }
                        }
                        // No elements leaves GPS_X null. Throwing here shows the error toast
                        // instead of opening a location made of nulls.
                        if (GPS_X == null) throw new Exception("no itemList");
                        // A geo: URI lists latitude and then longitude, and the code puts gpsY
                        // first and gpsX second.
                        String uri = "geo:"+GPS_Y+","+GPS_X;
                        // Launched from the background thread. If no app can handle the intent,
                        // the exception falls into the error toast below.
                        startActivity(new Intent(
                                android.content.Intent.ACTION_VIEW,
                                Uri.parse(uri)));
                    }
                }
                // Reached only when no exception occurred. A non-200 response closes the
                // connection without showing anything.
                urlconnection.disconnect();
            }
            catch (Exception e1)  { // 네트워크 연결 오류

                // Error path identical to Load_Station_Info's, posting the toast to the main
                // looper after 100 ms.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                toast= Toast.makeText(getActivity(), "네트워크 연결 오류\n\n네트워크 상태를 확인하세요.", Toast.LENGTH_SHORT);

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
            // The task returns no result, since its output is shown through the main-thread posts
            // or the map intent.
            return null;
        }
    }
}
