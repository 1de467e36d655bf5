/*
 * Builds an in-memory list of device images by querying the media store's external images table
 * and wrapping each row in a MediaStorePhoto. The static loader looks up the column indexes once,
 * walks the cursor row by row, converts the numeric id and size to strings and hands each row to
 * the full constructor. Instances can also be rebuilt from a Parcel that holds a string array.
 * Callers read back the id, bucket id and data path through the getters.
 */
package it.h3g.myphone.valueobjects;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Photos model.
 */

public class MediaStorePhoto implements Serializable {

    private String bucket;
    private String date;
    private String size;
    private String status;
    private String id;
    private String displayName;
    private String dataUri;
    private String bucketId;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    /**
     * Of the eight arguments, only id, displayName, datauri and bucketId are assigned, so bucket,
     * date, size and status stay null on every instance.
     */
    public MediaStorePhoto(String id, String displayName, String bucket, String date, String size, String status, String datauri, String bucketId) {
        this.id = id;
        this.displayName = displayName;
        this.dataUri = datauri;
        this.bucketId = bucketId;
    }

    /**
     * Expects the Parcel to hold a string array of exactly eight slots, with the id at 0, the
     * display name at 1 and the bucket id at 7. The preallocated length must match what was
     * written.
     */
    public MediaStorePhoto (Parcel in){
        String data[] = new String[8];
        in.readStringArray(data);
        this.id = data[0];
        this.displayName = data[1];
        this.bucketId = data[7];
    }

    /**
     * Loading photo List of MediaStorePhoto
     */
    public static ArrayList<MediaStorePhoto> getAllPhotosFromExternalStorage(ContentResolver contentResolver){

        ArrayList<MediaStorePhoto> photoList = new ArrayList<>();

        String[] projection = new String[] {
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATA };

        /** Uri of External Storage */
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // No selection, arguments or sort order are given, so every row visible to this resolver
        // comes back in the provider's default order.
        Cursor cur = contentResolver.query(images, projection, null, null, null);

        /** Movo al primo record*/
        if (cur.moveToFirst()) {
            // Reached only when the cursor has at least one row; an empty result skips to close
            // and returns an empty list.
            String bucketId;
            String bucket;
            String date;
            long size;
            long id;
            String displayName;
            String dataUri;

            // Indexes are looked up once rather than per row, since the projection fixes them for
            // the whole cursor.
            int bucketIdColumn = cur.getColumnIndex(
                    MediaStore.Images.ImageColumns.BUCKET_ID);

            int bucketColumn = cur.getColumnIndex(
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);

            int dateColumn = cur.getColumnIndex(
                    MediaStore.Images.ImageColumns.DATE_TAKEN);

            int idColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);

            int sizeColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);

            int nameColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);

            int dataColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

            do {

                bucketId = cur.getString(bucketIdColumn);
                bucket = cur.getString(bucketColumn);
                date = cur.getString(dateColumn);
                size = cur.getLong(sizeColumn);
                id = cur.getLong(idColumn);
                displayName = cur.getString(nameColumn);
                dataUri = cur.getString(dataColumn);

                // The numeric id and size become decimal strings, for example id 1523 becomes
                // "1523". Status is passed as the literal text "null".
                MediaStorePhoto photo = new MediaStorePhoto(String.valueOf(id), displayName, bucket,
                        date, String.valueOf(size), "null", dataUri, bucketId);

                photoList.add(photo);

            } while (cur.moveToNext());
        }

        // Closing here releases the cursor; the list built above keeps no reference to it.
        cur.close();

        return photoList;
    }

    public String getDataUri() {
        return dataUri;
    }

}
