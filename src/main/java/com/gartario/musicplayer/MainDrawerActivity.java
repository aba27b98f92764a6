/*
 * Hosts a navigation drawer whose items swap fragments into the main container, and implements the
 * song, group and friend selection callbacks. Playback runs through MediaPlayerService: the
 * playlist and index are written to StorageUtil, then the service is started and bound or, once
 * bound, told by broadcast to play the new track, with serviceBound and player tracking the
 * binding. Started downloads are queued in stackData and finished by a DownloadManager receiver
 * that records them in MediaDBHelper. A second receiver listens for notification actions and
 * repaints the play and pause icons in holderList. At creation a progress dialog blocks the screen
 * until the user's VK profile loads or a two-minute timeout offers a retry.
 */
package com.gartario.musicplayer;

import android.app.Application;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartario.musicplayer.Adapters.SongListRecyclerViewAdapter;
import com.gartario.musicplayer.CustomTab.CustomTabHelper;
import com.gartario.musicplayer.DataBase.MediaDBHelper;
import com.gartario.musicplayer.DataBase.UserDBHelper;
import com.gartario.musicplayer.ListenerIntarfaces.OnFriendSelectListener;
import com.gartario.musicplayer.ListenerIntarfaces.OnGroupSelectListener;
import com.gartario.musicplayer.ListenerIntarfaces.OnSongSelectListener;
import com.gartario.musicplayer.Network.DownLoadHelper;
import com.gartario.musicplayer.Player.MediaPlayerService;
import com.gartario.musicplayer.Player.PlaybackStatus;
import com.gartario.musicplayer.Rest.AudioData;
import com.gartario.musicplayer.Rest.GroupData;
import com.gartario.musicplayer.Rest.ResponseUserData;
import com.gartario.musicplayer.Rest.UserData;
import com.gartario.musicplayer.SDK.AudioDataReturner;
import com.gartario.musicplayer.SDK.VKAudioAPI;
import com.gartario.musicplayer.SharedPreferences.StorageUtil;
import com.gartario.musicplayer.Storage.FileHelper;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.vk.sdk.VKSdk;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The drawer listener and the three selection interfaces meet here; onNavigationItemSelected,
 * onSongSelect, onSongDownloadSelect, onSongDeleteSelect, onGroupSelect and onFriendSelect are
 * their entry points.
 */
public class MainDrawerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener
        ,OnSongSelectListener
        ,OnGroupSelectListener
        ,OnFriendSelectListener
{

    /**
     * The same singleton that VKPlayerApplication creates at process start.
     */
    private final VKAudioAPI mAudioAPI = VKAudioAPI.getInstance();
    /**
     * Bundle key under which onSaveInstanceState stores the API's authorization state.
     */
    public static final String IS_AUTHORIZED ="is_authorized";
    /**
     * Set only in onServiceConnected; use it only while serviceBound is true.
     */
    private MediaPlayerService player;
    /**
     * First-in, first-out queue of started downloads: onSongDownloadSelect appends, and
     * audioDownloadedReciver removes the head once its id completes.
     */
    List<DownLoadHelper.DownloadStackData> stackData = new ArrayList<>();
    /**
     * Playlist written to StorageUtil by playAudio; updateMediaData sets it by casting, so the
     * selected list must be an ArrayList.
     */
    ArrayList<AudioData> audioList;
    /**
     * Binding is asynchronous, so this stays false right after the first bindService in playAudio
     * until onServiceConnected runs.
     */
    boolean serviceBound = false;
    /**
     * Empty until updateMediaData assigns the holders of the list that started playback. The
     * notification receiver and the delete handler read it.
     */
    List<SongListRecyclerViewAdapter.ViewHolder> holderList = new ArrayList<>();
    // A download that waits for the storage permission
    private AudioData pendingDownload;
    /**
     * Dialog of the latest startLoading cycle; endLoading and onDestroy dismiss it.
     */
    private ProgressDialog loadingDialog;
    /**
     * Created with the activity on the main thread, so its posted runnables run there.
     */
    private final Handler loadingHandler = new Handler();
    /**
     * The timeout of the latest cycle; removeCallbacks cancels only this exact instance.
     */
    private Runnable loadingError;
    private FirebaseAnalytics mFirebaseAnalytics;

    //ActionBar for adding title
    private ActionBar actionBar;

    //Binding Service
    private ServiceConnection serviceConnection =new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast needs the service's onBind to return a MediaPlayerService.LocalBinder.
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder)service;
            player = binder.getService();
            serviceBound = true;
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process is lost, not on unbindService; afterwards
            // playAudio starts and binds the service anew.
            serviceBound = false;
        }
    };

    //PERSON INFORMATION NAVIGATION DRAWER
    private ImageView userProfilImage;
    private TextView userFullName;

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only a closed drawer lets back pop the fragment stack
        // or finish.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // syncState after the listener is set makes the toolbar icon match the drawer's current
        // state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);

        toggle.syncState();
        // Both receivers registered here are unregistered in onDestroy, so each registration is
        // paired.
        registerAudioDownloaded();
        registerNotificationEventsReciver();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View header = navigationView.getHeaderView(0);
        userProfilImage =(ImageView) header.findViewById(R.id.imagePersonIconDrawer);
        userFullName = (TextView)header.findViewById(R.id.textPersonFullNameDrawer);
        // Runs after the header views are found, because the profile callback writes into
        // userProfilImage and userFullName.
        startLoading();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_drawer, menu);
        final MenuItem myActionMenuItem = menu.findItem( R.id.action_search);
        SearchView searchView = (SearchView) myActionMenuItem.getActionView();
        // Submitting a query replaces the main container with a SearchResultFragment holding it;
        // the back stack entry lets back return to the previous list.
        searchView.setOnQueryTextListener(new  SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Iconifying clears and closes the field before the menu item collapses.
                if( ! searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                myActionMenuItem.collapseActionView();
                SearchResultFragment fragment = new SearchResultFragment();
                fragment.setQuerySearchString(query);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.mainContainer, fragment)
                        .addToBackStack(null)
                        .commit();
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the default handling, so there is no live
                // search while typing.
                return false;
            }
        });
        return true;
    }
    /**
     * True only while the fragment in mainContainer is a DownloadedAudioFragment;
     * onSongDeleteSelect uses it to decide whether deleted tracks leave the list.
     */
    public boolean ifDownloadedContainer(){
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        if( fragment instanceof DownloadedAudioFragment){
            return true;
        }
        return false;
    }

    public boolean isStoragePermissionGranted() {

        // From API 23 on the permission is checked at run time; when missing, the system request
        // starts and false is returned at once, with the answer arriving later in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("ContentValues","Permission is granted");
                return true;
            } else {

                Log.v("ContentValues","Permission is revoked");
                // Request code 1 is the one onRequestPermissionsResult matches.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("ContentValues","Permission is granted");
            return true;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each list item replaces mainContainer and adds a back stack entry; the titles set here
        // are reset to the own-music title by onStart each time the activity becomes visible.
        switch (id){
            case R.id.nav_person: {
                // The method reference is the AudioDataReturner the fragment calls with the id,
                // here the logged-in user's own id.
                audioFragmentTransaction(mAudioAPI::getMusicByOwnerId, mAudioAPI.getUserUID());
                actionBar.setTitle(R.string.title_my_music);
                break;
            }
            case R.id.nav_friends: {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.mainContainer, new FriendsListFragment())
                        .addToBackStack(null)
                        .commit();
                actionBar.setTitle(R.string.title_friends_music);
                break;
            }
            case R.id.nav_groups: {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.mainContainer, new GroupsListFragment())
                        .addToBackStack(null)
                        .commit();
                actionBar.setTitle(R.string.title_groups_music);
                break;
            }
            case R.id.nav_recomendation: {
                // Same fragment as own music, but loading through getRecommendationAudio.
                audioFragmentTransaction(mAudioAPI::getRecommendationAudio,mAudioAPI.getUserUID() );
                actionBar.setTitle(R.string.title_recommendation);
                break;
            }
            case R.id.nav_popular:{
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.mainContainer, new PopularAudioFragment())
                        .addToBackStack(null)
                        .commit();
                actionBar.setTitle(R.string.title_popular);
                break;
            }
            case R.id.nav_saved:{
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.mainContainer, new DownloadedAudioFragment())
                        .addToBackStack(null)
                        .commit();
                actionBar.setTitle(R.string.title_saved_music);
                break;
            }
            // Settings and the privacy page open outside this activity and leave the title
            // unchanged.
            case R.id.nav_settings:{
                Intent intent = new Intent(getApplicationContext(),SettingsActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.nav_privacy:{
                String path = "https://player.example/privacypolicy.htm";
                // CustomTabHelper opens the policy page in a Custom Tab.
                CustomTabHelper.launchUrl(this,path);
                break;
            }
            case R.id.nav_logout:{
                endSession();
                break;
            }
        }
        // The drawer closes after every item, including logout; returning true shows the item as
        // selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Used for own music, recommendations, group and friend music, which differ only in the loader
     * and the owner id.
     */
    private void audioFragmentTransaction(AudioDataReturner dataReturner, Integer id){
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.mainContainer, UserAudioFragment.getInstance(dataReturner, id))
                .addToBackStack(null)
                .commit();
    }

    /**
     * Wipes the stored auth and path data, the cached playlist and the saved media records,
     * unauthorizes the API, then opens NewLoginActivity and finishes this one; each DB helper is
     * closed after use.
     */
    private void endSession()
    {
        UserDBHelper userDBHelper = new UserDBHelper(getApplicationContext());
        userDBHelper.clearAuthData();
        userDBHelper.clearPathData();
        userDBHelper.closeAllConnections();
        StorageUtil storage = new StorageUtil(getApplicationContext());
        storage.clearCachedAudioPlaylist();
        MediaDBHelper mediaDb = new MediaDBHelper(getApplicationContext());
        mediaDb.clearMediaData();
        mediaDb.closeAllConnections();
        mAudioAPI.unAuthorize();
        Intent intent= new Intent( this,NewLoginActivity.class);
        // CLEAR_TOP drops activities above an existing login instance, and NEW_TASK lets it start
        // as a task root.
        startActivity( intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK ));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding and then stopSelf ends playback together with the activity.
        if (serviceBound) {
            unbindService(serviceConnection);
            player.stopSelf();
        }
        // Both receivers were registered in onCreate and must be unregistered before the activity
        // is gone.
        unregisterReceiver(audioDownloadedReciver);
        unregisterReceiver(reciveNotificationEvents);
        // No error dialog may come to a destroyed screen.
        loadingHandler.removeCallbacks(loadingError);
        // loadingDialog is set by startLoading in onCreate, so it exists here.
        loadingDialog.dismiss();
    }

    @Override
    public void onGroupSelect(GroupData data) {
        audioFragmentTransaction(mAudioAPI::getMusicByOwnerId,data.getGroupId());
        // The title is the group's toString text; onFriendSelect does the same for a friend.
        actionBar.setTitle(data.toString());
    }

    @Override
    public void onFriendSelect(UserData data) {
        audioFragmentTransaction(mAudioAPI::getMusicByOwnerId, data.getUserId());
        actionBar.setTitle(data.toString());
    }

    @Override
    public void onSongSelect(List<SongListRecyclerViewAdapter.ViewHolder> holder, Integer paramater, List<AudioData> list, View view) {
        StorageUtil storage = new StorageUtil(getApplicationContext());
        List<AudioData> cachedAudioList = storage.loadAudio();
        // A playlist left from an earlier run has no bound player, so it starts anew.
        if( cachedAudioList == null || !serviceBound) {

            updateMediaData(list,paramater,holder);
            //SHOW PAUSE
            holder.get(paramater).mSongActionButtonView.setImageResource(R.drawable.ic_action_pause_bars);
        }else {
            AudioData currentAudio = list.get(paramater);
            // loadAudioIndex indexes the cached playlist, which may come from another screen than
            // list.
            AudioData cachedAudio =cachedAudioList.get(storage.loadAudioIndex());
            if( currentAudio.getAid().equals(cachedAudio.getAid())){
                // player is set here, as serviceBound is true on this path.
                if( player.mediaPlayer.isPlaying() ){
                    player.pauseMedia();
                    // The notification is rebuilt so its controls match the new state.
                    player.buildNotification(PlaybackStatus.PAUSED);
                    holder.get(paramater).mSongActionButtonView.setImageResource(R.drawable.ic_action_play_arrow);
                }
                else{
                    player.resumeMedia();
                    player.buildNotification(PlaybackStatus.PLAYING);
                    holder.get(paramater).mSongActionButtonView.setImageResource(R.drawable.ic_action_pause_bars);
                }
            }else{
                updateMediaData(list,paramater,holder);
                holder.get(paramater).mSongActionButtonView.setImageResource(R.drawable.ic_action_pause_bars);
            }
        }
    }


    @Override
    public void onSongDownloadSelect(AudioData audioData) {
            // Without the permission the download waits for onRequestPermissionsResult.
            if (!isStoragePermissionGranted()) {
                pendingDownload = audioData;
                return;
            }
            UserDBHelper dbHelper = new UserDBHelper(getApplicationContext());
            // The returned DownloadManager id is kept with the folder and track so the completion
            // receiver can match its broadcast.
            long thisDownloadId = DownLoadHelper.download(getApplicationContext(),audioData, dbHelper.getDownloadFolderPath());
            DownLoadHelper.DownloadStackData downloadStackData =
                    new DownLoadHelper.DownloadStackData(dbHelper.getDownloadFolderPath(),audioData,thisDownloadId);
            // Appended at the tail; the receiver takes completions from the head.
            stackData.add(downloadStackData);
            dbHelper.closeAllConnections();
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Audio download click");
            // Logged only when a download really starts; a deferred request is logged when it
            // re-enters after the grant.
            mFirebaseAnalytics.logEvent("audio_download", params);
            FlurryAgent.logEvent("Audio download click");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, as the request asks for a single permission; a denial
        // leaves pendingDownload in place until the next download request replaces it.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingDownload != null) {
            AudioData audioData = pendingDownload;
            // Cleared before re-entry, so the track is neither kept nor downloaded twice if the
            // check fails again and stores it anew.
            pendingDownload = null;
            onSongDownloadSelect(audioData);
        }
    }

    @Override
    public void onSongDeleteSelect(List<AudioData> list,AudioData audioData, SongListRecyclerViewAdapter.ViewHolder holder) {
        MediaDBHelper helper = new MediaDBHelper(getApplicationContext());
        if( helper.isExist(audioData) ) {
            audioData.setDownloaded(false);
            holder.mSongDownloadOrDeleteView.setImageResource(R.drawable.ic_action_download);
            helper.remove(audioData);
            // A track stored in an earlier session keeps its remote url, and its file in path.
            FileHelper.deleteFile(audioData.getPath() != null ? audioData.getPath() : audioData.getUrl());
            // On the saved-music screen the track leaves the list and holderList; other screens
            // keep the row with its download icon.
            if( ifDownloadedContainer() ) {
                list.remove(audioData);
                holderList.remove(holder);
            }
        }
        helper.closeAllConnections();
    }
    //Downloads are taken in the order they were queued
    private BroadcastReceiver audioDownloadedReciver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the oldest queued id is tested. A completion broadcast for any other download,
            // or while nothing is queued, leaves the queue unchanged.
            if(!stackData.isEmpty() && DownLoadHelper.downloadComplete(getApplicationContext(),stackData.get(0).stackId)) {
                DownLoadHelper.DownloadStackData stack = stackData.get(0);
                // The url becomes the local file, folder + "/" + toString + ".mp3"; for toString
                // "X" in folder F it is "F/X.mp3", which must match the name DownLoadHelper gives
                // the file.
                stack.audioData.setUrl(stack.filePath + "/" + stack.audioData.toString() + ".mp3");
                stack.audioData.setDownloaded(true);
                //Save to local DB
                MediaDBHelper mediaDB = new MediaDBHelper(getApplicationContext());
                // stackData.get(0).audioData is the same object as stack.audioData, so the record
                // saved has the new url and downloaded flag.
                mediaDB.addSavedAudioData(stackData.get(0).audioData);
                mediaDB.closeAllConnections();
                // The head leaves the queue only after its record is saved.
                stackData.remove(0);
            }
        }
    };

    /**
     * Storage is always written before the service starts or gets the broadcast, so either path
     * finds the new playlist and index. The first play uses startService so the service outlives
     * the binding, and bindService to obtain player; later plays clear the cached playlist, store
     * the new one and send PLAY_NEW_AUDIO.
     */
    private void playAudio(int i) {
        //Check is service is active
        if (!serviceBound) {
            //Store Serializable audioList to SharedPreferences
            StorageUtil storage = new StorageUtil(getApplicationContext());
            storage.storeAudio(audioList);
            storage.storeAudioIndex(i);

            Intent playerIntent = new Intent(this, MediaPlayerService.class);
            startService(playerIntent);
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            //Store the new audioIndex to SharedPreferences
            StorageUtil storage = new StorageUtil(getApplicationContext());
            storage.clearCachedAudioPlaylist();
            storage.storeAudio(audioList);
            storage.storeAudioIndex(i);

            //Service is active
            //Send a broadcast to the service -> PLAY_NEW_AUDIO
            Intent broadcastIntent = new Intent(Broadcast_PLAY_NEW_AUDIO);
            sendBroadcast(broadcastIntent);
        }
    }
    /**
     * Action of the broadcast playAudio sends to an already bound service.
     */
    public static final String Broadcast_PLAY_NEW_AUDIO = "com.example_dev.vkplayer.PlayNewAudio";
    private void registerAudioDownloaded() {
        // The system sends this on each finished DownloadManager download; the receiver filters by
        // the queued id.
        IntentFilter downloaded_filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(audioDownloadedReciver,downloaded_filter);
    }
    private void registerNotificationEventsReciver() {
        // The same action that updateMediaData sends with PLAYING.
        IntentFilter intentFilter = new IntentFilter("com.example_dev.vkplayer.Player.NOTIFICATION_ACTION");
        registerReceiver(reciveNotificationEvents, intentFilter);
    }
    private BroadcastReceiver reciveNotificationEvents = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The PlaybackStatus arrives as a Serializable extra under EXTRA_NOTIFICATION_ACTION.
            PlaybackStatus status = (PlaybackStatus) intent.getExtras().get("EXTRA_NOTIFICATION_ACTION");
            StorageUtil storage = new StorageUtil(getApplicationContext());
            // Index of the current track, written by playAudio.
            int audioIndex = storage.loadAudioIndex();

            if( holderList.isEmpty())
                return;
            // Every row is reset to play first, so at most one row shows pause afterwards.
            for (SongListRecyclerViewAdapter.ViewHolder holder : holderList)
                holder.mSongActionButtonView.setImageResource(R.drawable.ic_action_play_arrow);

            // An index past the end leaves all rows as play; with 5 holders and index 7, 4 < 7
            // returns.
            if(holderList.size()-1 < audioIndex )
                return;

            switch (status){
                case PLAYING:{
                    holderList.get(audioIndex)
                              .mSongActionButtonView.setImageResource(R.drawable.ic_action_pause_bars);
                    break;
                }
                case PAUSED:{
                    // PAUSED treats an index of -1 as the first row.
                    holderList.get(audioIndex == -1? 0:audioIndex)
                              .mSongActionButtonView.setImageResource(R.drawable.ic_action_play_arrow);
                   break;
                }
                // Skips keep playing, so the new current row shows pause.
                case SKIPTONEXT:{
                    holderList.get(audioIndex)
                            .mSongActionButtonView.setImageResource(R.drawable.ic_action_pause_bars);
                    break;
                }
                case SKIPTOPREVIOUS:{
                    holderList.get(audioIndex)
                            .mSongActionButtonView.setImageResource(R.drawable.ic_action_pause_bars);
                    break;
                }
            }
        }
    };

    /**
     * Order matters: audioList is set before playAudio reads it, and playAudio stores the index
     * before the PLAYING broadcast reaches the notification receiver. Tapping row 2 stores index
     * 2, so the receiver paints row 2 as pause in the new holderList.
     */
    private void updateMediaData( List<AudioData> list, int i, List<SongListRecyclerViewAdapter.ViewHolder> holder){
        audioList = (ArrayList<AudioData>) list;
        playAudio(i);
        holderList = holder;
        Intent mShowProcess= new Intent("com.example_dev.vkplayer.Player.NOTIFICATION_ACTION");
        mShowProcess.putExtra("EXTRA_NOTIFICATION_ACTION",PlaybackStatus.PLAYING);
        sendBroadcast(mShowProcess);
    }
    /**
     * Static so the system can instantiate it without an activity; its onCreate runs once per
     * process before any activity.
     */
    public static class VKPlayerApplication extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            // Starts the VK SDK and creates the VKAudioAPI singleton as the application starts.
            VKSdk.initialize(this);
            VKAudioAPI.getInstance();
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // save
        savedInstanceState.putBoolean(IS_AUTHORIZED,mAudioAPI.isAuthorized());
        // A restored instance starts unbound whatever is saved here; see onRestoreInstanceState.
        savedInstanceState.putBoolean("ServiceState", serviceBound);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The binding ended with the old instance's onDestroy, so the next play binds again.
        serviceBound = false;
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Each Flurry session starts here and ends in onStop.
        FlurryAgent.onStartSession(getApplicationContext());
        actionBar.setTitle(R.string.title_my_music);
    }
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getApplicationContext());
    }
    /**
     * Shows a non-cancelable progress dialog and asks VK for the user's information. When the
     * answer comes, endLoading dismisses the dialog; without one, after 120000 ms (2 minutes) it
     * is dismissed and an error dialog with a retry button appears. Retry restarts the cycle only
     * while the activity is not finishing.
     */
    private void startLoading(){
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setTitle("Синхронизация с музыкой");
        pd.setCancelable(false);
        pd.show();
        // Kept so endLoading and onDestroy can dismiss the dialog of the latest cycle; pd stays
        // captured for the timeout.
        loadingDialog = pd;
        // The Handler posts to the looper of the thread that created the activity, the main
        // thread.
        loadingHandler.postDelayed(loadingError = new Runnable() {
            @Override
            public void run() {
                // Dismisses the dialog captured by this cycle.
                pd.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(MainDrawerActivity.this);
                builder.setMessage("Ошбка при подключении");
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Повторить попытку",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // No new cycle starts once the activity is finishing.
                                if (!MainDrawerActivity.this.isFinishing()){
                                    startLoading();
                                }
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }
        }, 120000);
        // The request starts after the timeout is posted, so any reply finds a callback to remove.
        setUserInformation();
    }

    private void endLoading() {
        // Runs on any response, even an empty body, so only a failure or no reply reaches the
        // timeout dialog.
        loadingHandler.removeCallbacks(loadingError);
        loadingDialog.dismiss();
    }
    public void setUserInformation()  {
        // The callback touches dialogs and views, so it must be delivered on the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                mAudioAPI.getUserInfo(new Callback<ResponseUserData>() {
                    @Override
                    public void onResponse(Call<ResponseUserData> call, Response<ResponseUserData> response) {
                        endLoading();
                        // A null body or list leaves the header unchanged; only the first user in
                        // the list is shown.
                        if(response.body() != null && response.body().getUserDataList() != null)
                        {
                            UserData  userdata = response.body().getUserDataList().get(0);
                            // Picasso loads the small photo, crops it with CircleTransform and
                            // puts it into the header image.
                            Picasso
                                    .with(MainDrawerActivity.this)
                                    .load(userdata.getPhotoSmallUrl())
                                    .transform(new CircleTransform())
                                    .into(userProfilImage);
                            userFullName.setText(userdata.getFirstName()+" "+ userdata.getLastName());
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseUserData> call, Throwable t) {
                        // The failure message is toasted, while the progress dialog stays until
                        // the timeout.
                        Toast.makeText(MainDrawerActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
