/*
 * Lists ringtones in a RecyclerView and plays each one from the app's assets through one
 * MediaPlayer kept as a static field on MainActivity. onBindViewHolder fills each row and sets its
 * tap handlers. A row tap goes to listItemPressedHandler, which either prepares and starts the
 * player through prepareMelody or stops it through stopPlayback, then rebinds every row.
 * MainActivity.mPlayingPosition marks the playing row, and a PlaybackUpdater posted on mHandler
 * every 100 ms moves that row's progress bar. When a melody ends, onMelodyComplete finds the
 * visible row by its title text, resets it and cancels the updater.
 */
package com.lorveto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.IOException;
import java.util.ArrayList;

/**
 * View types are the integer values of RingtoneItem.State. LOCKED and UNLOCKED get a ringtone row,
 * and any other value gets a link row that onBindViewHolder leaves unfilled.
 */
public class CustomListAdapter extends RecyclerView.Adapter<CustomListAdapter.ItemHolder> {

    Activity activity;
    LayoutInflater mInflater;

    ArrayList<RingtoneItem> listOfRingtones;
    RecyclerView recyclerView;
    DisplayImageOptions options;
    /**
     * Each holder bound for an unlocked row is added here once, because the contains check skips a
     * recycled holder that is already listed.
     */
    ArrayList<RingtoneHolder> listOfRingtoneHolders;

    /**
     * One Handler and one reused PlaybackUpdater instance, so a single removeCallbacks call
     * cancels every pending progress update.
     */
    Handler mHandler = new Handler();
    PlaybackUpdater mProgressUpdater = new PlaybackUpdater();

    public CustomListAdapter(Activity activity, RecyclerView recyclerView, ArrayList<RingtoneItem> listOfRingtones) {
        this.activity = activity;
        this.listOfRingtones = listOfRingtones;
        this.recyclerView = recyclerView;

        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
                .cacheOnDisk(true).build();
        listOfRingtoneHolders = new ArrayList<>();
    }

    /**
     * The two branches do the same work, and the else branch first creates a player when
     * MainActivity holds none. reset returns the player to the idle state, so setDataSource is
     * legal even right after a track was playing. The asset's start offset and length are passed
     * because an asset lies inside the package file, and the descriptor alone would point at the
     * start of that file. On IOException, stopPlayback(null) returns the shared position to
     * NOT_PLAYING.
     */
    public void prepareMelody(int melodyIndex) {
        if (MainActivity.mMediaPlayer != null) {
            MainActivity.mMediaPlayer.reset();

            try {
                AssetFileDescriptor afd = activity.getAssets().openFd(listOfRingtones.get(melodyIndex).resource);
                MainActivity.mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

                MainActivity.mMediaPlayer.prepare();
                MainActivity.mMediaPlayer.setLooping(false);
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
                stopPlayback(null);
            }
        } else {
            MainActivity.mMediaPlayer = new MediaPlayer();
            MainActivity.mMediaPlayer.reset();
            try {
                AssetFileDescriptor afd = activity.getAssets().openFd(listOfRingtones.get(melodyIndex).resource);
                MainActivity.mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

                MainActivity.mMediaPlayer.prepare();
                MainActivity.mMediaPlayer.setLooping(false);
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
                stopPlayback(null);
            }
        }
    }

    /**
     * Detaching mBarToUpdate and setting NOT_PLAYING makes the next PlaybackUpdater run skip
     * rescheduling, which ends the update chain. The player is stopped only while it is playing
     * and is never released, so prepareMelody can reuse it.
     */
    private void stopPlayback(ImageView btnPlayPauseRef) {
        if (btnPlayPauseRef != null) {
            btnPlayPauseRef.setImageResource(R.drawable.btn_play_selector);
        }
        MainActivity.mPlayingPosition = MainActivity.NOT_PLAYING;
        mProgressUpdater.mBarToUpdate = null;

        if ((MainActivity.mMediaPlayer != null) && MainActivity.mMediaPlayer.isPlaying()) {
            MainActivity.mMediaPlayer.stop();
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == RingtoneItem.State.LOCKED.getValue() || viewType == RingtoneItem.State.UNLOCKED.getValue()) {
            return new RingtoneHolder(mInflater.inflate(R.layout.ringtone_list_item, parent, false));
        } else {
            return new NativeAdHolder(mInflater.inflate(R.layout.link_list_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {

        final int type = getItemViewType(position);
        // only ringtone rows are bound
        if (holder instanceof RingtoneHolder) {

            final RingtoneHolder ringtoneHolder = (RingtoneHolder) holder;
            //for items that are unlocked
            if (type == RingtoneItem.State.UNLOCKED.getValue()) {

                // The full title, extension included, becomes the row ID. A row tap copies it to
                // MainActivity.currentPlayingRingtoneID, and getViewBySongTitle matches on it
                // later.
                ringtoneHolder.ringtoneID = listOfRingtones.get(position).title;
                if (listOfRingtoneHolders != null && !listOfRingtoneHolders.contains(ringtoneHolder)) {
                    listOfRingtoneHolders.add(ringtoneHolder);
                }
                ringtoneHolder.btnSettings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The flag blocks a second tap from opening SettingsActivity twice before
                        // MainActivity.onResume clears it. Any playback is then stopped through
                        // onMelodyComplete.
                        if (!MainActivity.isLockedForSettingsPressed) {
                            MainActivity.isLockedForSettingsPressed = true;

                            Intent intent = new Intent(activity, SettingsActivity.class);
                            intent.putExtra("ringtoneNameWithExtension", listOfRingtones.get(position).title);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);

                            onMelodyComplete();
                        }
                    }
                });

                // notifyDataSetChanged rebinds every row, so the playing row reattaches the
                // updater to its own bar here and shows the stop icon.
                if (position == MainActivity.mPlayingPosition) {
                    mProgressUpdater.mBarToUpdate = ringtoneHolder.mProgressBar;
                    mHandler.postDelayed(mProgressUpdater, 100);

                    ringtoneHolder.btnPlayStop.setImageResource(R.drawable.btn_stop_selector);
                } else {
                    ringtoneHolder.btnPlayStop.setImageResource(R.drawable.btn_play_selector);
                    ringtoneHolder.mProgressBar.setProgress(0);

                    // A recycled holder may now show another position. If the updater still points
                    // at this bar, clearing it keeps progress from being drawn on the wrong row.
                    if (mProgressUpdater.mBarToUpdate == ringtoneHolder.mProgressBar) {
                        mProgressUpdater.mBarToUpdate = null;
                    }
                }
            } else if (type == RingtoneItem.State.LOCKED.getValue()) {
                // Locked rows are dimmed to half opacity and use plain play and settings icons.
                // Their taps only show the locked toast.
                ringtoneHolder.rlRingtoneItemRoot.setAlpha(0.5f);
                ringtoneHolder.btnPlayStop.setImageResource(R.drawable.play);
                ringtoneHolder.btnSettings.setImageResource(R.drawable.settings);
            }

            if (ringtoneHolder.rlRingtoneItemRoot != null) {
                // The listener is set for both row types, and type and position are fixed at bind
                // time.
                ringtoneHolder.rlRingtoneItemRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.currentPlayingRingtoneID = ringtoneHolder.ringtoneID;
                        listItemPressedHandler(type, position, ringtoneHolder);
                    }
                });
            }

            ringtoneHolder.imgRingtone.setImageResource(R.drawable.ic_launcher);

            // Drops the last four characters of the title, so "Bells.mp3" is shown as "Bells".
            ringtoneHolder.txtRingtoneTitle.setText(listOfRingtones.get(position).title.substring(0, listOfRingtones.get(position).title.length() - 4));
            ringtoneHolder.txtRingtoneTitle.setTypeface(UIApplication.customTitle, Typeface.ITALIC);

            // The size text is the item's info followed by "KB - " and the size label string.
            ringtoneHolder.txtRingtoneSize.setText(listOfRingtones.get(position).info + "KB - " + activity.getString(R.string.txt_size));
            ringtoneHolder.txtRingtoneSize.setTypeface(UIApplication.customRest);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return listOfRingtones.get(position).state.getValue();
    }

    @Override
    public int getItemCount() {

        return listOfRingtones.size();
    }

    /**
     * Holds the views of one ringtone row. ringtoneID starts empty until an unlocked bind sets it.
     */
    class RingtoneHolder extends ItemHolder {

        RingtoneItem.State ringtoneState;
        String ringtoneID = "";

        TextView txtRingtoneTitle;
        TextView txtRingtoneSize;
        ImageView imgRingtone;
        ImageView btnPlayStop;
        ImageView btnSettings;
        ProgressBar mProgressBar;
        RelativeLayout rlRingtoneItemRoot;

        public RingtoneHolder(View itemView) {
            super(itemView);

            txtRingtoneTitle = (TextView) itemView.findViewById(R.id.txtRingtoneTitle);
            txtRingtoneSize = (TextView) itemView.findViewById(R.id.txtRingtoneSize);
            imgRingtone = (ImageView) itemView.findViewById(R.id.imgRingtone);
            btnPlayStop = (ImageView) itemView.findViewById(R.id.btnPlay);
            btnSettings = (ImageView) itemView.findViewById(R.id.btnSettings);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.ringtoneProgress);
            rlRingtoneItemRoot = (RelativeLayout) itemView.findViewById(R.id.rlRingtoneItemRoot);
        }
    }

    /**
     * Holds the views of a link row, and nothing in this adapter fills them.
     */
    class NativeAdHolder extends ItemHolder {

        TextView txtAppTitle;
        TextView txtActionButtonTitle;
        ImageView imgAppIcon;
        RelativeLayout rlLinkItemRoot;
        RelativeLayout rlMustViewHolder;

        public NativeAdHolder(View itemView) {
            super(itemView);

            txtAppTitle = (TextView) itemView.findViewById(R.id.txtAppTitle);
            txtActionButtonTitle = (TextView) itemView.findViewById(R.id.txtActionButtonTitle);
            imgAppIcon = (ImageView) itemView.findViewById(R.id.imgAppIcon);
            rlLinkItemRoot = (RelativeLayout) itemView.findViewById(R.id.rlLinkItemRoot);
            rlMustViewHolder = (RelativeLayout) itemView.findViewById(R.id.rlMustViewHolder);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Runs when the player finishes and after the settings screen is opened. If the last-tapped
     * ringtone's row is on screen, its bar and button are reset. Otherwise only the shared state
     * is reset. In both cases pending progress updates are removed.
     */
    private void onMelodyComplete() {
        RelativeLayout rlCurrentPlaying = getViewBySongTitle();
        if (rlCurrentPlaying != null) {
            MainActivity.mPlayingPosition = MainActivity.NOT_PLAYING;

            ProgressBar progressBar = (ProgressBar) rlCurrentPlaying.findViewById(R.id.ringtoneProgress);
            if (progressBar != null) {
                progressBar.setProgress(0);
            }

            stopPlayback((ImageView) rlCurrentPlaying.findViewById(R.id.btnPlay));
            if (mHandler != null) {
                mHandler.removeCallbacks(mProgressUpdater);
            }
        } else {
            stopPlayback(null);
            if (mHandler != null) {
                mHandler.removeCallbacks(mProgressUpdater);
            }
        }
    }

    /**
     * itemType is the row's view type. Tapping the playing row stops it, and tapping any other
     * unlocked row switches playback to it.
     */
    void listItemPressedHandler(int itemType, int position, RingtoneHolder viewHolder) {

        // Switching rows sets mPlayingPosition before prepareMelody. If preparing fails,
        // stopPlayback inside prepareMelody sets it back to NOT_PLAYING.
        if (itemType == RingtoneItem.State.UNLOCKED.getValue()) {

            if (position == MainActivity.mPlayingPosition) {
                stopPlayback(viewHolder.btnPlayStop);
            } else {

                viewHolder.btnPlayStop.setImageResource(R.drawable.btn_stop_selector);
                MainActivity.mPlayingPosition = position;
                prepareMelody(position);

                MainActivity.mMediaPlayer.start();

                // Set after each start, this replaces any earlier completion listener on the
                // shared player. Rebinding afterwards returns the finished row to the play icon.
                MainActivity.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                        onMelodyComplete();

                        notifyDataSetChanged();
                    }
                });
            }
            // Rebinding every row moves the stop icon and the progress updater from the old
            // playing row to the new one.
            notifyDataSetChanged();

        } else if (listOfRingtones.get(position).state == RingtoneItem.State.LOCKED) {
            Toast.makeText(activity, activity.getString(R.string.ringtone_locked), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scans only the rows attached to the RecyclerView and returns the first one whose title
     * begins with the stored ID minus its extension. For example, "Bells.mp3" gives the prefix
     * "Bells". It returns null when the row is off screen or no ID is stored.
     */
    RelativeLayout getViewBySongTitle() {
        RelativeLayout playingRow = null;

        // IDs carry a 4-character file extension that is stripped for comparison
        if (MainActivity.currentPlayingRingtoneID != null && MainActivity.currentPlayingRingtoneID.length() >= 4) {//Last or currently playing song
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                TextView tvSongName = (TextView) recyclerView.getChildAt(i).findViewById(R.id.txtRingtoneTitle);
                if (tvSongName != null) {
                    if (tvSongName.getText().toString().startsWith(MainActivity.currentPlayingRingtoneID.substring(0, MainActivity.currentPlayingRingtoneID.length() - 4))) {
                        playingRow = (RelativeLayout) recyclerView.getChildAt(i);
                        break;
                    }
                }
            }
        }
        return playingRow;
    }

    /**
     * Each run draws progress and posts itself again after 100 ms, but only while something is
     * playing, a bar is attached and the player exists. Once any of these fails, the chain stops.
     */
    private class PlaybackUpdater implements Runnable {
        public ProgressBar mBarToUpdate = null;

        @Override
        public void run() {
            if (MainActivity.mPlayingPosition != MainActivity.NOT_PLAYING && mBarToUpdate != null && MainActivity.mMediaPlayer != null) {
                // Multiplying before dividing keeps integer precision. For example, 1500 ms into a
                // 6000 ms track gives 1500*100/6000 = 25.
                mBarToUpdate.setProgress(MainActivity.mMediaPlayer.getCurrentPosition() * 100 / MainActivity.mMediaPlayer.getDuration());
                mHandler.postDelayed(this, 100);
            }
        }
    }
}
