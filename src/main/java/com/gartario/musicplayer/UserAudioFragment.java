/*
 * Lists the audio of one owner id, fetched through an AudioDataReturner that the caller supplies.
 * getInstance stores the id in the arguments and sets the returner directly on the instance, which
 * is retained so the returner survives recreation of the activity. onViewCreated reads the id back
 * and calls getDataFromApi. The callback replaces the adapter's list, marks downloaded items and
 * redraws. onCreateView records the action bar title of that moment, and onResume puts it back,
 * restoring a title changed while this fragment was covered. The list field with its getter and
 * setter is separate from the adapter's list, and the fetch never writes it.
 */
package com.gartario.musicplayer;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gartario.musicplayer.Adapters.SongListRecyclerViewAdapter;
import com.gartario.musicplayer.ListenerIntarfaces.OnSongSelectListener;
import com.gartario.musicplayer.Rest.AudioData;
import com.gartario.musicplayer.Rest.ResponseAudioData;
import com.gartario.musicplayer.SDK.AudioDataReturner;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserAudioFragment extends Fragment {
    private static final String ARG_OWNER_ID = "argOwnerId";
    private ActionBar actionBar;
    private SongListRecyclerViewAdapter songListRecyclerViewAdapter;
    private Context applicationContext;
    private String currentActionBarTittle;

    private AudioDataReturner returnerMethod;
    private List<AudioData> list;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the
     * factory below is the way to pass an id and a returner.
     */
    public UserAudioFragment() {
    }

    public static UserAudioFragment getInstance(AudioDataReturner audioDataReturner, Integer userId) {
        Bundle args = new Bundle();
        // putInt takes an int, so the Integer is unboxed here and a null userId throws.
        args.putInt(ARG_OWNER_ID, userId);
        UserAudioFragment userAudioFragment = new UserAudioFragment();
        userAudioFragment.setArguments(args);
        userAudioFragment.setReturnerMethod(audioDataReturner);
        // Kept across the activity's recreation, since the returner can't be saved in the arguments.
        userAudioFragment.setRetainInstance(true);

        return userAudioFragment;
    }

    private void setReturnerMethod(AudioDataReturner returnerMethod) {
        this.returnerMethod = returnerMethod;
    }

    public void getDataFromApi(Integer userId) {

        // The returner decides which request is made for this id; the fragment only supplies the
        // callback that fills the adapter.
        returnerMethod.returner(userId, new Callback<ResponseAudioData>() {
            @Override
            public void onResponse(Call<ResponseAudioData> call, Response<ResponseAudioData> response) {
                // An error answer, or a body with no audio data, leaves the current list as it is.
                if (response.body() == null || response.body().getAudioData() == null)
                    return;
                List<AudioData> audioList = response.body().getAudioData().getAudioDataList();
                songListRecyclerViewAdapter.list = audioList;
                songListRecyclerViewAdapter.isDownloadedCheck();
                songListRecyclerViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ResponseAudioData> call, Throwable t) {
                Toast.makeText(applicationContext, t.getMessage(), Toast.LENGTH_SHORT).show();
                // The failure is also logged as a warning under the tag "VK---", alongside the
                // toast.
                Log.w("VK---", t.getMessage());
            }
        });
    }

    /**
     * This returns the value last passed to setList, not the rows on screen; it stays null until
     * setList is called.
     */
    public List<AudioData> getList() {
        return list;
    }

    public AudioDataReturner getReturnerMethod() {
        return returnerMethod;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSongSelectListener) {
            applicationContext = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSongSelectListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_audio, container, false);

        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The title is captured once per view creation, so the action bar must already have a
        // title when this runs.
        currentActionBarTittle = actionBar.getTitle().toString();

        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            songListRecyclerViewAdapter = new SongListRecyclerViewAdapter(new ArrayList<AudioData>(), applicationContext);
            recyclerView.setLayoutManager(new LinearLayoutManager(applicationContext));
            recyclerView.setAdapter(songListRecyclerViewAdapter);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the title captured in onCreateView, in case another screen changed it while
        // this fragment was covered.
        actionBar.setTitle(currentActionBarTittle);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The owner id comes back from the arguments written by getInstance; each view creation
        // sends a new request.
        getDataFromApi(getArguments().getInt(ARG_OWNER_ID));
    }

    public void setList(List<AudioData> list) {
        this.list = list;
    }
}
