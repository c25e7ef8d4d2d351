/*
 * Plays live TV streams chosen from a channel list that is read from the Firebase Realtime
 * Database. loadChannels fetches the records, keeps only those that match the saved language and
 * are not reported broken too often, and fills the adapter lists. It then autoplays the first
 * channel if nothing is playing. playChannel stores the current channel, index and url mode, which
 * the video error listener reads to fall back to the next alternate url. The search box and the
 * category dialog narrow the list, and the toolbar, filter button and list are toggled by touch,
 * back and the remote icon. An interstitial ad may show after a channel is picked.
 */
package com.drarito.kodi;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aspsine.multithreaddownload.CallBack;
import com.aspsine.multithreaddownload.DownloadException;
import com.aspsine.multithreaddownload.DownloadManager;
import com.aspsine.multithreaddownload.DownloadRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.util.ArrayList;

public class TVActivity extends AppCompatActivity implements MenuAdapter.MenuClickListener {

    RecyclerView channelList;
    VideoView videoView;
    /**
     * Backs the adapter and is what the user sees; it is cleared and refilled in place by loading
     * and searching, so the adapter keeps the same list object.
     */
    ArrayList<Channel> channels = new ArrayList<>();
    /**
     * Every channel that passed the language and broken-report checks on the last load, kept so
     * that search can rebuild channels without querying again.
     */
    ArrayList<Channel> allChannels = new ArrayList<>();
    RelativeLayout toolbar;
    ChannelAdapter channelAdapter;
    /**
     * Index into channels, not allChannels, of the channel last passed to playChannel.
     */
    int currentIndex;
    /**
     * Url slot of the current stream (see playChannel); the error listener adds one to it to try
     * the next alternate.
     */
    int currentMode;
    Channel currentChannel;
    /**
     * Set after each load so the autoplay that follows does not schedule hideChannelList;
     * playChannel clears it again.
     */
    boolean skipNextLoad;
    ProgressWheel progressWheel;
    /**
     * Raised by loadChannels and lowered by the first snapshot that arrives, so later updates from
     * the still-attached listener are ignored.
     */
    boolean awaitingChannels;
    /**
     * True only between onResume and onPause; Toasts are shown only while it is set.
     */
    boolean resumed;
    /**
     * Set only by the on-screen back button, and it makes onBackPressed leave the activity instead
     * of toggling the list.
     */
    boolean exiting;
    /**
     * "na" means no category filter; any other value is matched exactly against each record's
     * category child.
     */
    String category = "na";
    FloatingActionButton filterButton;
    /**
     * Indexes of channels whose every url failed, each added once.
     */
    ArrayList<Integer> brokenChannels = new ArrayList<>();
    String language;
    InterstitialAd interstitialAd;
    /**
     * Lets a load make the list visible only the first time; picking a category clears it so the
     * list reappears after the new load.
     */
    boolean listShown;
    boolean adShown = true;
    /**
     * Entry 0 is a prompt rather than a category, and selecting it resets the filter to "na".
     */
    String[] categories ={"Select category","News","Sports","Religious","Music","Information","Entertainment & Kids", "Users Requests"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);

        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        // Counts how many times this screen has been created.
        int count = Prefs.getInt(this, "tv_count");
        Prefs.putInt(this, "tv_count", count + 1);
        progressWheel = (ProgressWheel) findViewById(R.id.progressBar);
        videoView = (VideoView) findViewById(R.id.video_view);
        channelList = (RecyclerView) findViewById(R.id.recyclerView);
        ImageButton back = (ImageButton) findViewById(R.id.back);
        ImageView remote = (ImageView) findViewById(R.id.remote);

        language = Prefs.getString(this, "lang");
        filterButton = (FloatingActionButton) findViewById(R.id.filters);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedIndex =9999;
                for(int i=0; i<categories.length; i++){
                    if(category.equalsIgnoreCase(categories[i])){
                        selectedIndex = i;
                    }
                }

                new MaterialDialog.Builder(TVActivity.this)
                        .title("Filter Channels")
                        .items(categories)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                               @Override
                               public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                   // Cleared first so the load started below shows the channel
                                   // list again.
                                   listShown = false;

                                   if(which==0){
                                       category = "na";
                                       loadChannels();
                                   }else{
                                       category = text.toString();
                                       loadChannels();
                                   }
                               }
                           }
                        )
                        .show();

            }
        });

        // The settings file is fetched only for an activated install.
        if(MyApplication.isActivated()){
            downloadSettings();

        }

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interestial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Marks the ad as seen and preloads the next one so it is ready for the next
                // channel pick.
                adShown = true;
                loadAd();
            }
        });
        loadAd();


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without this flag onBackPressed would only toggle the list.
                exiting = true;
                onBackPressed();
            }
        });

        remote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!channelList.isShown()){
                    channelList.setVisibility(View.VISIBLE);
                }
                else{
                    channelList.setVisibility(View.GONE);
                }
            }
        });

         EditText searchEdit = (EditText) findViewById(R.id.search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filterChannels(s.toString().toLowerCase());
            }
        });

        channelAdapter = new ChannelAdapter(this, channels, this);
        // Two rows that scroll sideways, filled column by column.
        GridLayoutManager manager = new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false);
        channelList.setLayoutManager(manager);
        channelList.setAdapter(channelAdapter);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int ss = currentChannel.getCount()+1;
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch shows or hides the controls together; returning false leaves the
                // event unconsumed so the VideoView still receives it.
                if(!toolbar.isShown()){
                    toolbar.setVisibility(View.VISIBLE);
                    filterButton.setVisibility(View.VISIBLE);
                    channelList.setVisibility(View.VISIBLE);
                }
                else{
                    toolbar.setVisibility(View.GONE);
                    filterButton.setVisibility(View.GONE);

                    if(channelList.isShown()){
                        channelList.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // An offline stream goes on to the channel's next alternate url, if it has one
                if((currentMode<1 && currentChannel.getIcon()!=null) || (currentMode<2 && currentChannel.getFanart()!=null)
                        || (currentMode<3 && currentChannel.getPoster()!=null)){
                    playChannel(currentIndex, currentMode + 1, currentChannel);
                    return true;
                }
                // The index is into the filtered list, so the same channel can be added again
                // under another index after a search changes the list.
                if(!brokenChannels.contains(currentIndex)) {
                    int curChannelNo = currentChannel.getPosition() + 1;
                    brokenChannels.add(currentIndex);
                }
                // Only shown while in the foreground; the error is handled either way.
                if(resumed) {
                    Toast.makeText(TVActivity.this, "Channel is offline--report submitted!", Toast.LENGTH_SHORT).show();
                }
                //Error handled
                return true;
            }
        });

        Handler handler = new Handler();
        // One second after creation the channels load, and about ten seconds after that the
        // toolbar and filter button hide.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideControlsLater();
                try {
                    loadChannels();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);

        if(resumed) {
            Toast.makeText(this, getString(R.string.please_wait_channel_loading), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        interstitialAd.loadAd(adRequest);
    }


    @Override
    public void onBackPressed() {
        // Back toggles the channel list unless the back button set exiting.
        if(!exiting){
            if(!channelList.isShown()){
                channelList.setVisibility(View.VISIBLE);
            }
            else{
                channelList.setVisibility(View.GONE);
            }
        }
        else {
            super.onBackPressed();
        }
    }

    void downloadSettings() {
        // The download folder must exist before the request is built against it.
        File parent = new File(Constants.iptvSimpleDataPath);
        if(!parent.exists())parent.mkdirs();

        DownloadRequest request = new DownloadRequest.Builder()
                .setName("settings.xml")
                .setUri(MyApplication.settingsXmlUrl)
                .setFolder(parent)
                .build();
        // The download is registered under the "tv_xml" tag, and its callbacks only log progress
        // or failure.
        DownloadManager.getInstance().download(request, "tv_xml", new CallBack() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onConnecting() {

            }

            @Override
            public void onConnected(long finished, boolean inRangeSupport) {
                Log.e("total" + finished, "inRangeSupport" + inRangeSupport);
            }

            @Override
            public void onProgress(long finished, long length, int progress) {
                Log.d("tot", "Total " + length + " PROG " + progress + " fnisj " + finished);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onDownloadPaused() {
            }

            @Override
            public void onDownloadCanceled() {

            }

            @Override
            public void onFailed(DownloadException e) {
                e.printStackTrace();
            }
        });


    }

    /**
     * Hides only the toolbar and filter button; the channel list is left as it is.
     */
    void hideControlsLater(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toolbar.setVisibility(View.GONE);
                filterButton.setVisibility(View.GONE);
            }
        }, 10000);
    }

    /**
     * Rebuilds channels from allChannels. The query, lowercased by the caller, matches a title
     * that contains it or a channel number equal to it. For example "5" keeps channel 5 and any
     * title that contains "5", and an empty query keeps every channel because every title contains
     * "".
     */
    void filterChannels(String query){
        channels.clear();
        // Notifying while the list is empty keeps the adapter in step before it is refilled.
        channelAdapter.notifyDataSetChanged();

        for (int i=0; i<allChannels.size(); i++){
            if(allChannels.get(i).getTitle().toLowerCase().contains(query) ||String.valueOf(allChannels.get(i).getWidth()).equals(query)){
                channels.add(allChannels.get(i));
            }
        }

        channelAdapter.notifyDataSetChanged();
    }

    /**
     * Waits one second before hiding the list so the tap that picked a channel finishes first.
     */
    void hideChannelList(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                channelList.setVisibility(View.GONE);
            }
        }, 1000);
    }

    // mode picks the stream: 0 = url, 1 = url2, 2 = url3, otherwise url4
    void playChannel(int channelIndex, int mode, Channel channel){
        // Stored before the stream starts so the error listener knows which channel and url slot
        // failed.
        currentIndex = channelIndex;
        currentMode = mode;
        currentChannel = channel;
        try {
            String url;

            if(mode==0){
                url = channel.getDescription();
            }
            else if(mode==1){
                url = channel.getIcon();
            }
            else if(mode==2){
                url = channel.getFanart();
            }
            else{
                url = channel.getPoster();
            }
            Log.d("Url", "Url is "+url);
            Uri uri = Uri.parse(url);

            // Pausing first stops the old stream before the new uri is set.
            if(videoView.isPlaying()){
                videoView.pause();
            }

            videoView.setVideoURI(uri);
            videoView.start();

            // The list is hidden only after a user pick; an autoplay after a load consumes the
            // flag and leaves the list showing.
            if(!skipNextLoad){
                hideChannelList();
            }
            else{
                skipNextLoad = false;
            }
        } catch (Exception e) {
            // A thrown exception tries the next mode at once. Modes 3 and 4 both use url4, so a
            // channel failing from mode 0 gets at most five attempts before the recursion stops.
            if(mode<4){
                playChannel(channelIndex, mode + 1, channel);
            }
            e.printStackTrace();
            try {
                int curChannelNo = channels.get(channelIndex).getPosition()+1;
            }
            catch (Exception ee){
                ee.printStackTrace();
            }
            // The list is shown again so another channel can be picked.
            if(!channelList.isShown()){
                channelList.setVisibility(View.VISIBLE);
            }
        }
        if(resumed) {
            Toast.makeText(this, getString(R.string.please_wait_channel_loading), Toast.LENGTH_SHORT).show();
        }
    }

    void loadChannels() {
        // Raised before the listener is attached so that the first snapshot is accepted.
        awaitingChannels = true;
        progressWheel.setVisibility(View.VISIBLE);
        String filterQuery = "channels";
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        // The default query sorts every channel by channel_no, and a category replaces it with an
        // exact match on that category.
        Query query = reference.child(filterQuery).orderByChild("channel_no");
        if(!category.equals("na")){
            filterQuery = "channels";
            query =  reference.child(filterQuery).orderByChild("category").equalTo(category);
        }

        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Only the first snapshot after a loadChannels call passes, and any later change
                // pushed to this listener returns here.
                if(awaitingChannels){
                    awaitingChannels = false;
                }
                else {
                    return;
                }

                // Both lists are emptied so a reload or a new category does not append to the old
                // results.
                channels.clear();
                allChannels.clear();
                channelAdapter.notifyDataSetChanged();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    Log.d("Shot", "Shot "+data);
                    // Records without image or channel_no are skipped. Id, url, broken, name and
                    // status are read without a check, so every record that passes must carry
                    // them.
                    if(data.hasChild("image") && data.hasChild("channel_no")) {

                        Channel channel = new Channel();

                        // Database children are stored in reused Channel fields: channel_no to
                        // width, id to name, url to description, broken to position, name to title
                        // and image to url. Below, unbroken goes to count, language to author,
                        // username to date, and url2, url3 and url4 to icon, fanart and poster.
                        channel.setWidth(Integer.parseInt(data.child("channel_no").getValue().toString()));
                        channel.setName(data.child("id").getValue().toString());
                        channel.setDescription(data.child("url").getValue().toString());
                        channel.setPosition(Integer.parseInt(data.child("broken").getValue().toString()));
                        channel.setTitle(data.child("name").getValue().toString());
                        channel.setUrl(data.child("image").getValue().toString());


                        // A missing unbroken count is taken as zero.
                        if(data.hasChild("unbroken")){
                            channel.setCount(Integer.parseInt(data.child("unbroken").getValue().toString()));
                        }
                        else{
                            channel.setCount(0);
                        }

                        if(data.hasChild("language")) {
                            channel.setAuthor(data.child("language").getValue().toString());
                        }
                        if(data.hasChild("username")) {
                            channel.setDate(data.child("username").getValue().toString());
                        }
                        if(data.hasChild("url2")) {
                            channel.setIcon(data.child("url2").getValue().toString());
                        }
                        if(data.hasChild("url3")) {
                            channel.setFanart(data.child("url3").getValue().toString());
                        }
                        if(data.hasChild("url4")) {
                            channel.setPoster(data.child("url4").getValue().toString());
                        }

                        // A channel is listed only when its status is true and its language equals
                        // the saved language, ignoring case.
                        if((boolean)data.child("status").getValue() && data.hasChild("language") &&  data.child("language").getValue().toString().equalsIgnoreCase(language)) {
                            // With 25 or fewer broken and unbroken reports together the channel is
                            // always kept. Above that it is dropped when Prefs.percentage of
                            // broken over the total exceeds 60. For example 20 broken and 2
                            // unbroken give a total of 22 and the channel is kept.
                            if (channel.getPosition()+channel.getCount()>25){
                                int totalLength = channel.getPosition()+channel.getCount();
                                if(Prefs.percentage(channel.getPosition(), totalLength)>60){
                                    //Hide the channel
                                    Log.d("Hide", "Hiding this channel too");
                                }
                                else {
                                    channels.add(channel);
                                    allChannels.add(channel);
                                }
                            }
                            else {
                                channels.add(channel);
                                allChannels.add(channel);
                            }
                        }
                        else{
                            Log.e("TV", "Lang issue "+data);
                        }
                    }
                }
                if(channelAdapter!=null){
                    channelAdapter.notifyDataSetChanged();
                }

                progressWheel.setVisibility(View.GONE);
                // Stops the autoplay below from scheduling the list to hide.
                skipNextLoad = true;
                if(channelList!=null && !listShown) {
                    listShown = true;
                    channelList.setVisibility(View.VISIBLE);
                }
                // Autoplay starts the first listed channel only when nothing is playing, so a
                // later reload does not interrupt the current stream.
                if(channels.size()>0){
                    if(videoView!=null && !videoView.isPlaying()) {
                        playChannel(0, 0, channels.get(0));
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.d("Data", "onCancel");
                progressWheel.setVisibility(View.GONE);
                Toast.makeText(TVActivity.this, getString(R.string.error_content), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.clearResumed();
        // Also stops Toasts from the error listener and from playChannel while hidden.
        resumed= false;
        if(videoView!=null){
            if(videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.setResumed();
        resumed= true;
        if(videoView!=null){
            // Restarts the current stream when the screen returns.
            if(!videoView.isPlaying()) {
                videoView.resume();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onItemClick(int pos, Intent i) {
        // pos is an index into the filtered channels list shown by the adapter, and playback
        // starts from the primary url.
        playChannel(pos, 0, channels.get(pos));
        channelList.setVisibility(View.GONE);
        // The ad shows only when one is loaded, the "ads" preference is on, and adShown is set.
        if(interstitialAd.isLoaded() && Prefs.getBoolean(this, "ads") && adShown){
            interstitialAd.show();
        }
    }
}
