package com.weltanix.opinionsapp.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v13.app.FragmentCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.InsertFeed;
import com.weltanix.opinionsapp.model.ResourceData;
import com.weltanix.opinionsapp.model.User;

import java.io.File;

/**
 * Posts a feed with its text and an optional photo (gallery or camera) or link through
 * InsertFeed, into the community passed, or the build's community when none is (0).
 */
public class CreateFeedFragment extends BaseFragment {

    private static final String ARG_USER = "user";
    private static final String ARG_ID_COMMUNITY = "idCommunity";
    /**
     * Permission request codes. They share values with TAKE_PICTURE and PICK_IMAGE, but permission
     * results and activity results arrive through separate callbacks.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    private static final int MY_PERMISSIONS_REQUEST_GALERY = 2;
    private static final int TAKE_PICTURE = 1;
    private static final int PICK_IMAGE = 2;

    private User user;
    private Integer idCommunity;
    private View view;
    private AppCompatEditText textETX, linkETX;
    private ImageView photoIMG;
    private Button sendBTN;
    /**
     * image is the compressed photo to post, or null for a post without one. cameraImage is where
     * the camera app writes its capture.
     */
    private File image, cameraImage;
    private Action action;
    /**
     * Handed to FragmentCompat from the dialog listener, where this is the listener, not the
     * fragment.
     */
    private CreateFeedFragment fragment = this;

    public static CreateFeedFragment newInstance(User user, int idCommunity) {
        CreateFeedFragment fragment = new CreateFeedFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        args.putInt(ARG_ID_COMMUNITY, idCommunity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable(ARG_USER);
            int id = getArguments().getInt(ARG_ID_COMMUNITY);
            // 0 means no community. A missing argument also reads as 0 from getInt, so both fall
            // back to the build's community.
            idCommunity = id == 0 ? BuildConfig.COMMUNITY : id;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_feed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        // The result callbacks act only while this is the current fragment, so replies that arrive
        // after the user moved on are dropped.
        getBaseActivity().actualFragment = this;
        getBaseActivity().setTitle(getString(R.string.feed));
        textETX = (AppCompatEditText) view.findViewById(R.id.textETX);
        linkETX = (AppCompatEditText) view.findViewById(R.id.linkETX);
        photoIMG = (ImageView) view.findViewById(R.id.photoIMG);
        sendBTN = (Button) view.findViewById(R.id.sendBTN);

        photoIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        sendBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    /**
     * Empty text sends nothing. A link is sent as its url, which is also its preview path.
     */
    private void publish() {
        getBaseActivity().hideKeyboard();
        String text = textETX.getText().toString().trim();
        String url = linkETX.getText().toString().trim();
        // Text is trimmed first, so whitespace-only text also sends nothing, and no message is
        // shown.
        if ("".equals(text)) {
            return;
        }
        ResourceData link = null;
        if (!"".equals(url)) {
            link = new ResourceData();
            link.setUrl(url);
            link.setPath(url);
        }
        // The dialog stays until one of the synchronize callbacks hides it.
        getBaseActivity().showSpotsDialog(getString(R.string.loading));
        action = new InsertFeed(getBaseActivity(), this);
        // image and link may each be null. image is set only by a successful onActivityResult.
        action.execute(user, text, image, link, idCommunity);
    }

    /**
     * Back to the screen that opened this one; feed screens show the new post when they resume.
     */
    @Override
    public void onSynchronizeCompleted() {
        if (getActivity() != null && getBaseActivity().actualFragment instanceof CreateFeedFragment) {
            getBaseActivity().hideSpotsDialog();
            getActivity().finish();
        }
    }

    @Override
    public void onSynchronizeFailed(String message) {
        if (getActivity() != null && getBaseActivity().actualFragment instanceof CreateFeedFragment) {
            getBaseActivity().hideSpotsDialog();
            showSnackBar(view, message, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
        }
    }

    private void showDialog() {
        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.search_image))
                .setItems(new String[]{getString(R.string.gallery), getString(R.string.camera)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Runtime permissions exist from API 23. Below that they are granted at
                        // install, and the picker opens directly.
                        boolean runtimePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
                        // item 0 is the gallery and 1 the camera, in the order of the array above.
                        if (item == 0 && runtimePermissions && !Util.isGalleryAllowed(getContext())) {
                            FragmentCompat.requestPermissions(fragment, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_GALERY);
                        } else if (item == 0) {
                            openGallery();
                        } else if (runtimePermissions && !Util.isCameraAllowed(getContext())) {
                            FragmentCompat.requestPermissions(fragment, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                        } else {
                            openCamera();
                        }
                    }
                }).show();
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Kept in a field because onActivityResult reads the photo from this path. A new name per
        // capture keeps earlier files.
        cameraImage = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".jpg");
        // The authority is the package name plus ".provider". getUriForFile throws unless a
        // FileProvider with that authority covers this directory.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getBaseActivity(), getBaseActivity().getApplicationContext().getPackageName() + ".provider", cameraImage));
        startActivityForResult(intent, TAKE_PICTURE);
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            if (granted) {
                openCamera();
            } else {
                showSnackBar(view, getString(R.string.camera_permission_is_required), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_GALERY) {
            if (granted) {
                openGallery();
            } else {
                showSnackBar(view, getString(R.string.galery_permission_is_required), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
            }
        }
    }

    /**
     * The compressed copy of the picked or captured photo is what gets posted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel, the earlier photo, if any, stays selected.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The camera result carries its photo in cameraImage, not in data. A gallery path that
        // cannot be resolved is null and ends in the error below.
        String path = requestCode == TAKE_PICTURE ? cameraImage.getPath() : Util.getPath(getActivity(), data.getData());
        File file = path == null ? null : Util.compressFile(new File(path));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Preview only: decodes at half width and half height, a quarter of the pixels. The posted
        // file is the full compressed copy.
        options.inSampleSize = 2;
        Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            showSnackBar(view, getString(R.string.select_other_photo), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
            return;
        }
        // Set only after a successful decode, so a bad pick never replaces a good photo.
        image = file;
        photoIMG.setImageBitmap(bitmap);
        photoIMG.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
}
