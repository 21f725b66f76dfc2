/*
 * Welcome screen that loops a bundled video behind login and register buttons. onViewCreated
 * builds the URI of the raw video, then binds the views, which also resizes the texture view from
 * the video's metadata. It then points the buttons at LoginFragment and DirectFragment and listens
 * for the texture's surface. When the surface becomes available a fresh MediaPlayer is prepared on
 * it asynchronously and starts looping once prepared. onDestroy stops and releases the player. The
 * uri has to be set before init, because calculateVideoSize reads it.
 */
package com.weltanix.opinionsapp.fragment;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.weltanix.R;

import java.io.IOException;

public class WellcomeFragment extends BaseFragment implements TextureView.SurfaceTextureListener {

    /**
     * Log lines from this class are tagged with TestFragment's class name.
     */
    private static final String TAG = TestFragment.class.getName();
    private Button loginBTN, registerBTN;
    private TextureView textureView;
    private MediaPlayer mMediaPlayer;
    private Uri uri;
    private String fileAddress;
    /**
     * Video height and width in pixels, filled by calculateVideoSize from the video's metadata;
     * both stay 0 if parsing fails.
     */
    private float mVideoHeight;
    private float mVideoWidth;

    public WellcomeFragment() {
        // Required empty public constructor
    }

    public static WellcomeFragment newInstance() {
        return new WellcomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wellcome, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This player is replaced in onSurfaceTextureAvailable; each player is released when it is
        // replaced, and the last one in onDestroy.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        fileAddress = "android.resource://" + getBaseActivity().getPackageName() + "/" + R.raw.ec;
        uri = Uri.parse(fileAddress);

        // Runs after uri is set, since init calls calculateVideoSize, which reads uri.
        init(view);
        getBaseActivity().actualFragment = WellcomeFragment.this;
        loginBTN.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Login gets a null argument here, while the tutorial screen passes an empty
                // string.
                getBaseActivity().changeFragment(LoginFragment.newInstance(null));
            }
        });
        registerBTN.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                getBaseActivity().changeCompactFragment(DirectFragment.newInstance());
            }
        });

        textureView.setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {
        // Wraps the SurfaceTexture in a Surface so MediaPlayer can render into it.
        Surface s = new Surface(surface);
        try {
            // The player made in onViewCreated, or one from an earlier surface, is released before
            // it is replaced, so only one player holds media resources.
            mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(getBaseActivity(), uri);
            mMediaPlayer.setSurface(s);
            mMediaPlayer.setLooping(true);
            // prepareAsync returns at once; playback begins in the prepared callback below, not
            // here.
            mMediaPlayer.prepareAsync();

            // Play video when the media source is ready for playback.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Looping was turned on before preparing, so the video restarts at its end
                    // until the player is stopped.
                    mediaPlayer.start();

                }
            });

        }catch (IllegalArgumentException e)
        {
            // Each of these failures is only logged; the screen stays without video and the
            // buttons still work.
            Log.d(TAG, e.getMessage());
        }catch (SecurityException e)
        {
            Log.d(TAG, e.getMessage());
        }catch (IllegalStateException e)
        {
            Log.d(TAG, e.getMessage());
        }catch (IOException e)
        {
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself; the player is not
     * stopped here.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is set to null after release, so a second pass through here skips the player.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Widens the texture view so the video fills the screen height. The width becomes screen width
     * plus (screen height minus video height), the height matches the parent, and the view is
     * centred horizontally. For example, on a 1080x1920 screen with a video 1080 pixels tall, the
     * difference is 840 and the width is 1920, so the view extends past both sides of the screen.
     */
    private void calculateVideoSize() {

        try {
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(getBaseActivity(), uri);
            String height = metaRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = metaRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

            // Missing metadata (null) or a bad number makes parseFloat throw, which is caught
            // below, leaving the layout unchanged.
            mVideoHeight = Float.parseFloat(height);
            mVideoWidth = Float.parseFloat(width);

            DisplayMetrics metrics = new DisplayMetrics();
            getBaseActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The cast drops any fraction; the value is negative when the video is taller than the
            // screen, which narrows the view.
            int difference = (int) (metrics.heightPixels - mVideoHeight);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    (metrics.widthPixels + difference), FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            textureView.setLayoutParams(params);

        }catch (NumberFormatException | NullPointerException e)
        {
            Log.d(TAG, e.getMessage());
        }

    }

    /**
     * Binds the buttons and texture view, then sizes the texture view, which must already be bound
     * for calculateVideoSize to set its layout params.
     */
    private void init(View view){
        loginBTN = view.findViewById(R.id.loginBTN);
        registerBTN = view.findViewById(R.id.registerBTN);
        textureView = view.findViewById(R.id.textureView);
        calculateVideoSize();
    }

}
