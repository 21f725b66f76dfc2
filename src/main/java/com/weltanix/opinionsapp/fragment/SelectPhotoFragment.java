/*
 * Shows the user's current profile photo, lets them replace it from the gallery or the camera,
 * previews the chosen image and uploads it. On Android M and later, a runtime permission is
 * requested first if the Util check fails, and the pick resumes in onRequestPermissionsResult. The
 * `image` field is the shared state. openCamera sets it to the capture file before launching the
 * camera, setImage sets it for gallery picks, and uploadPhoto sends it. The upload reports back
 * through onSynchronizeCompleted or onSynchronizeFailed, and success opens DrawerActivity, as the
 * skip button does.
 */
package com.weltanix.opinionsapp.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v13.app.FragmentCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.DrawerActivity;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.UploadProfilePhoto;
import com.weltanix.opinionsapp.model.Item;
import com.weltanix.opinionsapp.model.User;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SelectPhotoFragment extends BaseFragment{
    /**
     * Bundle key under which newInstance stores the User and onCreate reads it back.
     */
    private static final String ARG_USER = "user";

    private Button sendPhotoBTN;

    private Button skipBTN;

    private CircleImageView profileIMG;

    private TextView wellcomeTXV;

    /**
     * Chooser entries in fixed order: index 0 is the gallery and index 1 the camera, which the
     * dialog's click handler relies on.
     */
    private Item items[] = new Item[2];

    /**
     * Request codes for startActivityForResult; setImage ignores them and tells camera from
     * gallery by whether the result carries a Uri.
     */
    private Integer TAKE_PICTURE = 1;

    private Integer PICK_IMAGE = 2;

    /**
     * Set only on the camera path, to the absolute path of the capture file.
     */
    public String imageFilePath;

    /**
     * Permission request codes, matched in onRequestPermissionsResult; they share values with the
     * activity request codes but arrive through a different callback.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;

    private static final int MY_PERMISSIONS_REQUEST_GALERY = 2;

    private User user;

    /**
     * Set to this in onViewCreated and used as the target of permission requests, so it is null
     * before the view exists.
     */
    private BaseFragment fragment;

    /**
     * Root view kept so the snackbars shown from callbacks have an anchor.
     */
    private View view;

    /**
     * The photo file to upload; null until the camera is launched or a gallery pick resolves to a
     * path.
     */
    private File image = null;

    /**
     * The last started upload; the synchronize callbacks act only when it is an
     * UploadProfilePhoto, so they ignore results before any upload.
     */
    private Action action;

    private File mediaFile;

    public static SelectPhotoFragment newInstance(User user) {
        SelectPhotoFragment fragment = new SelectPhotoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedState){
        super.onCreate(savedState);
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable(ARG_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_select_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedState){
        super.onViewCreated(view, savedState);
        // Registers as the current fragment; the synchronize callbacks check this and drop results
        // once another fragment has replaced it.
        getBaseActivity().actualFragment = this;
        init(view);
        this.view = view;
        // Filled here rather than at declaration because getString needs the fragment attached to
        // a context.
        items[0] = new Item(android.R.drawable.ic_menu_gallery, getString(R.string.gallery));
        items[1] = new Item(android.R.drawable.ic_menu_camera, getString(R.string.camera));
        fragment = this;
        profileIMG.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                showDialog();
            }
        });
        skipBTN.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                openMainActivity();
            }
        });
        // Sets the skip flag in the app preferences as soon as the screen is shown, before either
        // button is pressed.
        getBaseActivity().getAppPreference().setSkipPhotoChange(true);
        // Both the photo and this button open the same chooser; the upload itself starts from
        // setImage once a result comes back.
        sendPhotoBTN.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                showDialog();
            }
        });
    }

    /**
     * Passes the user on and finishes the hosting activity, so the back button does not return to
     * this screen.
     */
    private void openMainActivity(){
        Intent intent = new Intent(getActivity(), DrawerActivity.class);
        intent.putExtra("user", user);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * The action reports to this fragment through onSynchronizeCompleted or onSynchronizeFailed,
     * which hide the progress dialog shown here.
     */
    private void uploadPhoto(){
        action = new UploadProfilePhoto(getBaseActivity(), this);
        getBaseActivity().showSpotsDialog(getString(R.string.uploading_image_profile));
        action.execute(user, image);
    }

    /**
     * Builds a list dialog from items, with each row's icon drawn to the left of its text.
     */
    private void showDialog(){
        AlertDialog.Builder eleccionCamara = new AlertDialog.Builder(getActivity());
        eleccionCamara.setTitle(getString(R.string.search_image));
        ListAdapter adapter = new ArrayAdapter<Item>(getActivity(),
                android.R.layout.select_dialog_item,
                android.R.id.text1,
                items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent){
                // Reuses the platform row layout and only replaces its text and left drawable with
                // the item's option and icon.
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setText(items[position].getOption());
                textView.setCompoundDrawablesWithIntrinsicBounds(items[position].getIcon(), 0, 0, 0);
                //Add space between the icons and textview
                textView.setCompoundDrawablePadding(
                        (int) ((getResources().getDisplayMetrics().density * 5) + 0.5f)
                );
                return view;
            }
        };
        eleccionCamara.setAdapter(adapter, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int item){
                if (item == 0){
                    getPhotoFromGalery();
                } else if (item == 1){
                    getPhotoFromCamera();
                }
            }
        }).show();
    }

    /**
     * Below M, permissions are granted at install, so the gallery opens at once. On M and later, a
     * missing permission is requested, and the result continues in onRequestPermissionsResult.
     */
    public void getPhotoFromGalery(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Util.isGalleryAllowed(getContext())) {
                FragmentCompat.requestPermissions(fragment, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_GALERY);
            } else {
                openGallery();
            }
        }else {
            openGallery();
        }
    }

    private void getPhotoFromCamera(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Util.isCameraAllowed(getContext())) {
                FragmentCompat.requestPermissions(fragment, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            } else {
                openCamera();
            }
        }else {
            openCamera();
        }
    }

    private void openCamera(){
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture target sits in the external storage root, named with the app name and the
        // current milliseconds. It is stored in image before launching, because the camera may
        // return no data and setImage then relies on this field.
        image = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".jpg");
        // The camera app gets a content Uri for the file, with an authority built from the package
        // name plus ".provider".
        Uri uri = FileProvider.getUriForFile(getBaseActivity(), getBaseActivity().getApplicationContext().getPackageName() + ".provider", image);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(cameraIntent, TAKE_PICTURE);
    }

    private void openGallery(){
        // Asks for any image type through ACTION_GET_CONTENT, wrapped in a chooser so the user
        // picks the source app.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode){
            case MY_PERMISSIONS_REQUEST_CAMERA:{
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // Permission was granted, so the request the user started continues without
                    // asking them to pick again.
                    openCamera();
                } else{
                    showSnackBar(view, getString(R.string.camera_permission_is_required), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_GALERY:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    openGallery();
                } else{
                    showSnackBar(view, getString(R.string.galery_permission_is_required), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        setImage(requestCode, resultCode, data);
    }

    /**
     * Results other than RESULT_OK change nothing. A result with a Uri is treated as a gallery
     * pick; one without is treated as the camera writing to the file set in openCamera.
     */
    private void setImage(int requestCode, int resultCode, Intent data){
        if (resultCode == Activity.RESULT_OK){
            // The camera may return no intent when the photo was written to the output file
            Uri _uri = data != null ? data.getData() : null;
            //User had pick an image.
            if (_uri != null){
                // A pick with no file path (another volume, or no data row) has nothing to show or
                // send.
                if (Util.getPath(getActivity(), _uri) == null){
                    showSnackBar(view, getString(R.string.select_other_photo), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
                    return;
                }
                try{
                    image = new File(Util.getPath(getActivity(), _uri));
                    // The stream is opened separately from the bounds pass below, which reads
                    // through decodeFile, so the stream is still at its start for decodeStream.
                    FileInputStream inputImage = new FileInputStream(Util.getPath(getActivity(), _uri));
                    // Reads the size first and halves the decode until neither side exceeds 2048
                    // pixels, so a large photo does not run out of memory; smaller ones decode whole.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(image.getPath(), options);
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = 1;
                    // Worked example: a 4000x3000 photo gives 4000/1 > 2048, so the sample size
                    // becomes 2, and 4000/2 = 2000 stops the loop, decoding at 2000x1500.
                    while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048){
                        options.inSampleSize *= 2;
                    }
                    Bitmap bitmap = BitmapFactory.decodeStream(inputImage, null, options);
                    // No matrix is passed, so gallery picks are shown without any EXIF rotation.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), null, true);
                    BitmapDrawable background = new BitmapDrawable(getResources(), rotatedBitmap);
                    profileIMG.setVisibility(View.VISIBLE);
                    profileIMG.setImageDrawable(background);
                    profileIMG.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } catch (FileNotFoundException e){
                    showSnackBar(view, getString(R.string.select_other_photo), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
                }
            } else{
                try{
                    // Camera branch: image is null when no capture file was prepared, and then
                    // there is nothing to preview or upload.
                    if (image != null && image.getPath() != null){
                        imageFilePath = image.getAbsolutePath();
                        ExifInterface exifReader = new ExifInterface(image.getPath());
                        // EXIF orientation becomes degrees; normal and any other value, such as
                        // the mirrored ones, fall to 0.
                        int orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        int rotate = 0;
                        switch (orientation){
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                            default:
                                rotate = 0;
                        }
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotate);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A fixed sample size of 2 halves each side, e.g. a 3000x4000 decode
                        // becomes 1500x2000.
                        options.inSampleSize = 2;
                        // The preview is decoded from the file that compressFile returns; image
                        // itself is left as is and is what uploadPhoto sends.
                        File auxfile = Util.compressFile(image);
                        FileInputStream inputImage = new FileInputStream(auxfile);
                        Bitmap bitmap = BitmapFactory.decodeStream(inputImage, null, options);
                        // A 90 or 270 degree rotation swaps width and height in the resulting
                        // bitmap.
                        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        BitmapDrawable background = new BitmapDrawable(getResources(), rotatedBitmap);
                        profileIMG.setVisibility(View.VISIBLE);
                        profileIMG.setImageDrawable(background);
                        profileIMG.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        showSnackBar(view, getString(R.string.catch_photo_problem), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
                        return;
                    }
                } catch (IOException e){
                    Log.w("TAG", "-- Error in setting image");
                } catch (OutOfMemoryError oomerror){
                    Log.w("TAG", "-- OOM Error in setting image");
                }
            }
            // Runs for both sources; a gallery pick with no resolvable path has already returned
            // above.
            if (image != null){
                uploadPhoto();
            }
        }
    }

    /**
     * Binds the views, greets the user by first name and loads their current photo behind a
     * progress dialog that either Picasso callback hides. The skip button's text tells whether an
     * existing photo loaded.
     */
    private void init(View view){
        sendPhotoBTN = (Button) view.findViewById(R.id.sendPhotoBTN);
        skipBTN = (Button) view.findViewById(R.id.skipBTN);
        profileIMG = (CircleImageView) view.findViewById(R.id.profileIMG);
        wellcomeTXV = (TextView) view.findViewById(R.id.wellcomeTXV);
        wellcomeTXV.setText(String.format(getString(R.string.last_step_fill_image), user.getFirstName()));
        getBaseActivity().showSpotsDialog(getString(R.string.loading_image));
        Picasso.with(getBaseActivity()).load(user.getPhotoUrl())
                .placeholder(R.drawable.imag_perfil).into(profileIMG, new Callback(){
            @Override
            public void onSuccess(){
                skipBTN.setText(getString(R.string.skip_change_image_profile));
                getBaseActivity().hideSpotsDialog();
            }

            @Override
            public void onError(){
                skipBTN.setText(getString(R.string.skip_image_profile));
                getBaseActivity().hideSpotsDialog();
            }
        });
    }

    @Override
    public void onSynchronizeCompleted(){
        // Ignores results while detached, or once another fragment is current, since
        // getBaseActivity and the views may no longer belong to this screen.
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof SelectPhotoFragment)){
            return;
        }
        if (action instanceof UploadProfilePhoto){
            // Drops the cached entry and reloads with both caches bypassed, so the new photo at
            // the same URL is fetched rather than served from cache.
            Picasso.with(getBaseActivity()).invalidate(user.getPhotoUrl());
            Picasso.with(getBaseActivity()).load(user.getPhotoUrl()).memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.imag_perfil).into(profileIMG);
            skipBTN.setText(getString(R.string.next));
            getBaseActivity().hideSpotsDialog();
            // Navigates away right after starting the reload, so the refreshed image is seen only
            // briefly if at all.
            openMainActivity();
        }
    }

    @Override
    public void onSynchronizeFailed(String msg){
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof SelectPhotoFragment)){
            return;
        }
        if (action instanceof UploadProfilePhoto){
            getBaseActivity().hideSpotsDialog();
            showSnackBar(view, msg, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
        }
    }

}
