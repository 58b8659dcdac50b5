/*
 * Collects menu-click counts in memory, merges them into a per-day JSON history stored in
 * FileExpertSettings, and posts that history to a statistics server on a background thread.
 * recordMenuClick fills records; save merges records into today's stored entry, writes the history
 * back and resets the counters. sendMsg wraps the history with the FeInfo identifiers, sends it,
 * and clears it only when the reply carries a non-empty Status. getInstance must first be called
 * with a non-null Context, because send reads info.
 */
package lordatix.filexpert.baidu.statistics;

import android.content.Context;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordatix.filexpert.baidu.FileExpertSettings;
import lordatix.filexpert.baidu.utils.NetworkUtil;

public final class StatisticsHelper implements Constants.Jsn {
    public static long startTime;
    public static void init(){
        startTime=System.currentTimeMillis();
    }
    private static final String server="http://stats.example:8866/update.ashx";
    private static final StatisticsHelper instance=new StatisticsHelper();
    private Context con;
    private FeInfo info;
    private Map<Integer, Integer> records=new HashMap<Integer, Integer>();
    /**
     * times counts the sessions merged into today's entry and starts at 1 for the current one;
     * period holds the session length in seconds.
     */
    private int times=1;
    private int period;
    /**
     * badPeriod caps a session at 30 minutes (1800 s); badDate is 30 days in milliseconds, the age
     * limit that clearInfo applies to stored days.
     */
    private final int badPeriod=60*30;
    private final long badDate=30L*24*60*60*1000;
    private SimpleDateFormat sdf;
    private StatisticsHelper(){
        // Dates are formatted in a fixed GMT+8 zone, so each day's entry is keyed by that zone's
        // calendar date whatever the device's own zone is.
        sdf=new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
    }
    /**
     * Same lazy singleton as FeInfo: the first non-null Context wins, and a null Context passed
     * before that returns null.
     */
    public synchronized static StatisticsHelper getInstance(Context con){
        if (instance.con!=null) {
            return instance;
        }else if (con!=null) {
            instance.con=con;
            instance.info=FeInfo.getInstance(con);
            return instance;
        }else {
            return null;
        }
    }
    public void sendMsg(final FileExpertSettings set){
        new Thread() {
            @Override
            public void run() {
                // Network and I/O failures keep the stored history for a later try, while any
                // other failure, such as malformed stored JSON, discards it. sendAfter runs only
                // when send returned normally or failed with something other than
                // ClientProtocolException or IOException.
                try {
                    send(set);
                } catch (ClientProtocolException e) {
                    return;
                } catch (IOException e) {
                    return;
                }catch (Throwable e) {
                    set.setTongJi("");
                }
                sendAfter();
            }
        }.start();
    }
    private void send(FileExpertSettings set) throws JSONException, ClientProtocolException, IOException{
        JSONObject msg=new JSONObject();
        JSONObject data=new JSONObject();
        msg.put(req_data, data);
        msg.put(req_type, "Mst");
        msg.put(req_code, info.desCode);
        data.put(req_name, info.deviceCode);
        data.put(req_version, info.versionCode);
        data.put(req_language, info.language);
        String history=set.getTongJi();
        JSONArray info;
        if (history.length()==0) {
            info=new JSONArray();
        }else {
            info=new JSONArray(history);
        }
        data.put(req_info, info);
        JSONObject res=NetworkUtil.sendJsonAndGetResultJson(msg, server);
        // With no reply, the history is written back unchanged so that it is sent again next time.
        if(res==null){
            set.setTongJi(info.toString());
            return;
        }
        String status=res.getString(res_status);
        // Any non-empty Status counts as accepted and clears the history; an empty Status keeps
        // it.
        if (status!=null) {
            if (status.length()!=0) {
                set.setTongJi("");
                return;
            }
        }
        set.setTongJi(info.toString());
    }
    private void sendAfter(){
        period=0;
        times=1;
    }
    /**
     * Keeps only the entries whose Date parses and lies between now and 30 days ago. For example,
     * a date 31 days back gives a period above badDate and is dropped, and a future date gives a
     * negative period and is dropped too.
     */
    private JSONArray clearInfo(JSONArray info) throws JSONException{
        long cur=System.currentTimeMillis();
        JSONArray newInfo=new JSONArray();
        long period;
        for(int len=info.length(),i=0;i<len;i++){
            JSONObject o=info.getJSONObject(i);
            String date=o.getString(req_date);
            if (date!=null) {
                if (date.length()!=0) {
                    try {
                        period=cur-sdf.parse(date).getTime();
                        if (period<badDate&&period>0) {
                            newInfo.put(o);
                        }
                    } catch (ParseException e) {
                        continue;
                    }
                }
            }
        }
        return newInfo;
    }
    public void save(FileExpertSettings set){
        try {
            String history=set.getTongJi();
            JSONArray info;
            if (history.length()==0) {
                info=new JSONArray();
            }else {
                info=new JSONArray(history);
            }
            String curDate=curDate();
            int todayIndex=-1;
            // Looks for today's entry; when found, sumNow adds its Bc to times and its event
            // counts to records, and refreshes period.
            for (int i = 0; i < info.length(); i++) {
                JSONObject j=info.getJSONObject(i);
                if (curDate.equals(j.getString(req_date))) {
                    todayIndex=i;
                    sumNow(j);
                    break;
                }
            }
            JSONObject today=new JSONObject();
            JSONArray now_eventArr=createEventJsn();
            // A new day appends an entry, while an existing one is replaced in place at
            // todayIndex, so each date has at most one entry.
            if (todayIndex==-1) {
                // A session of 30 minutes or more makes period() return -1, which is stored as 0.
                if ((period=period())<0) {
                    period=0;
                }
                info.put(today);
            }else {
                info.put(todayIndex, today);
            }
            // The fields are filled after today is placed in info; the array keeps the same
            // object, so they appear in the string written below.
            today.put(req_eventArr, now_eventArr);
            today.put(req_date, curDate);
            today.put(req_period, period);
            today.put(req_times, times);
            set.setTongJi(info.toString());
            // The counters are reset after saving so that the next save does not add the same
            // clicks again.
            clear();
            return;
        }catch (Throwable e) {
            set.setTongJi("");
        }
    }
    private void clear(){
        records.clear();
        times=1;
        period=0;
    }
    private int period(){
        int p=(int) ((System.currentTimeMillis()-startTime)/1000);
        // For example, 1799 s is kept, while 1800 s or more becomes -1.
        if (p>=badPeriod)  p=-1;
        return p;
    }
    private void sumNow(JSONObject today)throws JSONException{
        times+=Integer.parseInt(today.getString(req_times));
        if((period=period())<0) period=0;
        sumNow(today.getJSONArray(req_eventArr));
    }
    private void sumNow(JSONArray today) throws JSONException{
        for (int i = 0; i < today.length(); i++) {
            JSONObject j = today.getJSONObject(i);
            String id = j.getString(req_eventId);
            // Adds the stored count to any clicks already recorded this session; for example, a
            // stored Cc of 3 for id 9 plus 2 in records gives 5.
            Integer now_count=0;
            Integer rc;
            if ((rc = records.get(Integer.valueOf(id))) != null) {
                now_count += rc;
            }
            int count = now_count + Integer.valueOf(j.getString(req_eventCount));
            records.put(Integer.valueOf(id), count);
        }
    }
    private JSONArray createEventJsn() throws JSONException{
        JSONArray now_eventArr=new JSONArray();
        Set<Entry<Integer, Integer>> rs = records.entrySet();
        Iterator<Entry<Integer, Integer>> ite=rs.iterator();
        while (ite.hasNext()) {
            JSONObject ev = new JSONObject();
            now_eventArr.put(ev);
            Entry<Integer, Integer> re = ite.next();
            ev.put(req_eventId, re.getKey());
            ev.put(req_eventCount, re.getValue());
        }
        return now_eventArr;
    }
    private String curDate() {
        return sdf.format(System.currentTimeMillis());
    }
    /**
     * Counts stay only in memory until save merges them into the stored history.
     */
    public void recordMenuClick(int id){
        Integer menuId=Integer.valueOf(id);
        if (!records.containsKey(menuId)) {
            records.put(menuId, new Integer(1));
        }else {
            records.put(menuId, records.get(menuId)+1);
        }
    }
}
