/*
 * Builds a settings tab as a fragment. A background thread fetches two visitor counts from the
 * server address stored in shared preferences. It then fills a list of section headers, statistic
 * rows and menu rows, and a Handler attaches the finished adapter to the ListView on the thread
 * that owns the Handler. Each row carries a string flag that decides both its row layout in the
 * adapter and what a tap does in the click listener. The stored background color is read once when
 * the view is built and is shared by the fragment background and the row layouts; the color dialog
 * only writes it for the next start.
 */
package exam.RealtimeSubway_NoAD;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

public class Tab3 extends Fragment {
    /**
     * The worker thread fills this list and the adapter wraps the same list, so it must be
     * complete before the adapter is attached to the ListView.
     */
    ArrayList<List_SETTINGS> m_settings = new ArrayList<List_SETTINGS>();
    ListAdapter_SETTINGS adapter_setting;
    List_SETTINGS menuItem, sectionItem, visitorItem;
    SharedPreferences pref;
    ListView lv;
    String jsp_link;
    Context mContext;
    TextView textview_title, textview_contents;
    /**
     * A value of 1, which is also the default when nothing is stored, gives a white fragment
     * background; any other value gives black.
     */
    int background_color=1;
    public Tab3() {}
    public Tab3(Context context){
        mContext = context;
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    public void onResume(){
        super.onResume();
    }
 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab3, container, false);
        lv = view.findViewById(R.id.LV_setting);
        pref = getActivity().getSharedPreferences("Preferece", Context.MODE_PRIVATE);
        jsp_link = pref.getString("jsp_link", "");
        // The network reads must stay off the main thread. The message is sent only after
        // LOADING_STATISTICS returns, so adapter_setting already exists when the handler reads it.
        new Thread() {
            public void run() {
                LOADING_STATISTICS();
                CompleteHandler.sendEmptyMessage(0);
            }
        }.start();
        pref = getActivity().getSharedPreferences("Preferece", Context.MODE_PRIVATE);
        background_color = pref.getInt("background_color", 1);
        if (background_color==1) view.setBackgroundColor(getResources().getColor(android.R.color.white));
        else view.setBackgroundColor(getResources().getColor(android.R.color.black));
        return view;
    }
    /**
     * Rebuilds the rows from scratch in display order: a statistics header, up to two count rows,
     * an app section with three menu rows, and a settings section with one row. It ends by
     * wrapping the list in a new adapter.
     */
    public void LOADING_STATISTICS() {
        m_settings.clear();
        sectionItem = new List_SETTINGS("0"," 통계 정보"," ");
        m_settings.add(sectionItem);
        NumberFormat formatter = new DecimalFormat("###,###");
        try {
            // If jsp_link is the empty default, the URL has no protocol, so the constructor
            // throws, the catch below swallows it, and no member-count row is added.
            URL url = new URL(jsp_link+"?command=3");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (connection != null) {
                // Only the connect phase is limited to 3000 ms here.
                connection.setConnectTimeout(3000);
                InputStream i = connection.getInputStream();
                Source source = new Source(new InputStreamReader(i, "UTF-8"));
                source.fullSequentialParse();
                List<Element> td_list = source.getAllElements("td");
                // only the first <td> holds the count
                for (Element s: td_list) {
                    // The cell text is parsed as a long and grouped by thousands; for example, a
                    // cell holding 1234567 shows as "1,234,567" followed by the unit suffix. A
                    // cell that is not a plain integer throws and so drops this row.
                    visitorItem = new List_SETTINGS("9","총 회원 수", formatter.format(Long.parseLong(s.getContent().getTextExtractor().toString()))+" 명");
                    m_settings.add(visitorItem);
                    break;
                }
                i.close();
                connection.disconnect();
            }
        }catch(Exception e){}
        try {
            URL url = new URL(jsp_link+"?command=4");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (connection != null) {
                connection.setConnectTimeout(3000);
                InputStream i = connection.getInputStream();
                Source source = new Source(new InputStreamReader(i, "UTF-8"));
                source.fullSequentialParse();
                List<Element> td_list = source.getAllElements("td");
                for (Element s: td_list) {
                    // This is the same single-cell parse as above, applied to the command=4
                    // response for today's visitor count.
                    visitorItem = new List_SETTINGS("9","오늘 방문자 수", formatter.format(Long.parseLong(s.getContent().getTextExtractor().toString()))+" 명");
                    m_settings.add(visitorItem);
                    break;
                }
                i.close();
                connection.disconnect();
            }
        }catch(Exception e){}
        // Section rows use flag "0", which the adapter draws with the title layout and the click
        // listener ignores.
        sectionItem = new List_SETTINGS("0", " APP 정보", " ");
        m_settings.add(sectionItem);
        menuItem = new List_SETTINGS("1", "APP 추천", "친한 친구에게만 추천해 주세요");
        m_settings.add(menuItem);
        menuItem = new List_SETTINGS("2", "APP 평가", "Play 스토어에서 별점을 주세요");
        m_settings.add(menuItem);
        menuItem = new List_SETTINGS("3", "개발자에게 한마디", "최대한 자세히 작성해 주세요");
        m_settings.add(menuItem);
        sectionItem = new List_SETTINGS("0", " 설정", " ");
        m_settings.add(sectionItem);
        menuItem = new List_SETTINGS("4", "배경색 설정", "터치하면 배경색을 바꿀 수 있습니다");
        m_settings.add(menuItem);
        // The adapter is built on the worker thread but is attached to the ListView only by the
        // handler.
        adapter_setting = new ListAdapter_SETTINGS(getActivity(), R.layout.tab3_row_title, m_settings);
    }
    /**
     * A Handler built without a Looper argument binds to the thread that constructs the fragment,
     * so handleMessage runs there. Because the message code is never checked, any message attaches
     * the adapter.
     */
    public Handler CompleteHandler = new Handler() {
        public void handleMessage(Message msg) {
            lv.setAdapter(adapter_setting);
            lv.setOnItemClickListener(ItemShortClickListener);
        }
    };
    AdapterView.OnItemClickListener ItemShortClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> a, View v, int i, long id) {
            pref = getActivity().getSharedPreferences("Preferece", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = pref.edit();
            // Flags "0" (section headers) and "9" (statistics) match no branch below, so tapping
            // those rows does nothing.
            List_SETTINGS item_select = adapter_setting.getItem(i);
            if (item_select.Flag.equals("1")) {
                Intent msg = new Intent(Intent.ACTION_SEND);
                msg.setType("text/plain");
                msg.putExtra(Intent.EXTRA_SUBJECT, "실시간 지하철 도착정보 APP 추천해요~! ^^");
                msg.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                startActivity(Intent.createChooser(msg, "APP 추천"));
            }
            else if (item_select.Flag.equals("2")) {
                Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                marketLaunch.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
                startActivity(marketLaunch);
            }
            else if (item_select.Flag.equals("3")) {
                Uri uri = Uri.parse("mailto:support@mail.example");
                Intent it = new Intent(Intent.ACTION_SENDTO , uri);
                it.putExtra(Intent.EXTRA_SUBJECT, "개선 요청(실시간 지하철 도착정보 No AD)");
                it.putExtra(Intent.EXTRA_TEXT, "개발자에게 한마디: ");
                startActivity(it);
            }
            else if (item_select.Flag.equals("4")) {
                // Index 0 is Black and index 1 is White, matching the stored values 0 and 1. The
                // stored int therefore doubles as the pre-checked index; for example, the default
                // of 1 pre-selects White.
                final String[] items = new String[]{"\nBlack\n","\nWhite\n"};
                AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
                dlg.setTitle("배경색 설정");
                // This is read fresh from preferences rather than from the background_color field,
                // so the dialog shows the last saved choice even before a restart.
                int set_default = pref.getInt("background_color", 1);
                dlg.setSingleChoiceItems(items, set_default, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int position) {
                        switch (position) {
                            case 0: editor.putInt("background_color", 0); break;
                            case 1: editor.putInt("background_color", 1); break;
                        }
                        // commit writes synchronously, but neither the background_color field nor
                        // the current views change, so the new color shows only after the view is
                        // built again, as the toast says.
                        editor.commit();
                        Toast toast = Toast.makeText(getActivity(), "\n\nAPP 재시작 후 적용됩니다.\n\n", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        // A toast view, where the platform gives one, is a LinearLayout whose first
                        // child is its TextView. A text toast at a current target has none.
                        LinearLayout toastView = (LinearLayout) toast.getView();
                        if (toastView != null) {
                            TextView toastTV = (TextView) toastView.getChildAt(0);
                            toastTV.setTextSize(20);
                            toastTV.setTextColor(Color.parseColor("#FFFFFF"));
                        }
                        toast.show();
                        // The dialog is dismissed right after the first choice, so each pick saves
                        // the value and closes it.
                        d.dismiss();
                    }
                });
                dlg.create().show();
            }
        }
    };
    /**
     * Flag selects the row kind and the action: "0" for section, "1" to "4" for menu actions, and
     * "9" for statistic rows. The click listener reads Flag directly, which the enclosing class is
     * allowed to do.
     */
    class List_SETTINGS {
        private String Flag;
        private String Title;
        private String Contents;
        public List_SETTINGS(String flag, String title, String contents) {
            Flag=flag; Title=title; Contents=contents;
        }
        public String getFlag() { return Flag; }
        public String getTitle() { return Title; }
        public String getContents() { return Contents; }
    }
    public class ListAdapter_SETTINGS extends ArrayAdapter<List_SETTINGS> {
        private ArrayList<List_SETTINGS> items;
        public ListAdapter_SETTINGS(Context context, int textViewResource, ArrayList<List_SETTINGS> m_settings) {
            super(context, textViewResource, m_settings);
            items = m_settings;
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View v = view;
            List_SETTINGS item = items.get(position);
            ViewHolder holder = new ViewHolder();
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (item.getFlag().equals("0")) {
                v=vi.inflate(R.layout.tab3_row_title, parent, false);
                if (item != null) {
                    holder.textview_title = v.findViewById(R.id.top);
                }
            }
            else {
                // Content rows choose between two layouts using the background_color value read in
                // onCreateView.
                if (background_color==1) v=vi.inflate(R.layout.tab3_row_contents_black, parent, false);
                else v=vi.inflate(R.layout.tab3_row_contents_white, parent, false);
                if (item != null) {
                    holder.textview_title = v.findViewById(R.id.toptext);
                    holder.textview_contents = v.findViewById(R.id.bottomtext);
                }
            }
            // The holder is stored as the tag but is never read back, because each call builds a
            // new row anyway.
            v.setTag(holder);
            if (item.getFlag().equals("0")) {
                if (holder.textview_title != null) holder.textview_title.setText(item.getTitle());
            }
            else {
                if (holder.textview_title != null) holder.textview_title.setText(item.getTitle());
                if (holder.textview_contents != null) holder.textview_contents.setText(item.getContents());
            }
            return v;
        }
        public class ViewHolder {
            TextView textview_contents;
            TextView textview_title;
        }
    }
}
