/*
 * Loads the device's videos from the media store's external video table into Parcelable
 * MediaStoreVideo objects, each carrying a mini thumbnail bitmap. The static loader walks the
 * cursor the same way as the photo loader and also asks MediaStore for a thumbnail for each row by
 * its video id. Parceling writes the id, display name, data path, thumbnail and bucket id in one
 * fixed order, and the Parcel constructor reads them back in that same order. CREATOR ties the two
 * together for Android's parcel machinery.
 */
package it.h3g.myphone.valueobjects;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.util.ArrayList;

public class MediaStoreVideo implements Parcelable{

    private String bucket;
    private String date;
    private String size;
    private String status;
    private String id;
    private String displayName;
    private String dataUri;
    /**
     * A whole bitmap is held in memory for each video, and it is written into any Parcel made from
     * this object.
     */
    private Bitmap thumbnails;
    private String bucketId;


    public String getId() {
        return id;
    }

    public String getDataUri() {
        return dataUri;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Bitmap getThumbnails() {
        return thumbnails;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    /**
     * Only id, displayName, datauri, bucketId and thumbnails are assigned; the remaining arguments
     * leave their fields null.
     */
    public MediaStoreVideo(String id, String displayName, String bucket, String date, String size, String status, String datauri,String bucketId, Bitmap thumbnails) {
        this.id = id;
        this.displayName = displayName;
        this.dataUri = datauri;
        this.thumbnails = thumbnails;
        this.bucketId = bucketId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering one side without the
     * other shifts every value into the wrong field. Bitmap's class loader lets the nested
     * parcelable be recreated.
     */
    public MediaStoreVideo (Parcel in){
        this.id = in.readString();
        this.displayName = in.readString();
        this.dataUri = in.readString();
        this.thumbnails = in.readParcelable(Bitmap.class.getClassLoader());
        this.bucketId = in.readString();
    }


    /**
     * Loading video List of MediaStoreVideo
     */
    public static ArrayList<MediaStoreVideo> getAllVideosFromExternalStorage(ContentResolver contentResolver){

        ArrayList<MediaStoreVideo> videoList = new ArrayList<>();

        String[] projection = new String[] {
                MediaStore.Video.VideoColumns.BUCKET_ID,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.DATE_TAKEN,
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.MINI_THUMB_MAGIC};

        /** Uri of External Storage */
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        // No selection or sort order is given, so all visible video rows are returned in the
        // provider's default order.
        Cursor cur = contentResolver.query(videos, projection, null, null, null);

        /** Movo al primo record*/
        if (cur.moveToFirst()) {
            // Reached only for a non-empty cursor; with no rows the method returns an empty list
            // after closing the cursor.
            String bucketId;
            String bucket;
            String date;
            long size;
            long id;
            String displayName;
            String dataUri;

            int bucketIdColumn = cur.getColumnIndex(
                    MediaStore.Video.VideoColumns.BUCKET_ID);

            int bucketColumn = cur.getColumnIndex(
                    MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);

            int dateColumn = cur.getColumnIndex(
                    MediaStore.Video.VideoColumns.DATE_TAKEN);

            // Indexes are resolved once before the loop, since they are fixed for the whole
            // cursor.
            int idColumn = cur.getColumnIndex(MediaStore.Video.VideoColumns._ID);

            int sizeColumn = cur.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);

            int nameColumn = cur.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME);

            int dataColumn = cur.getColumnIndex(MediaStore.Video.VideoColumns.DATA);


            do {

                bucketId = cur.getString(bucketIdColumn);
                bucket = cur.getString(bucketColumn);
                date = cur.getString(dateColumn);
                size = cur.getLong(sizeColumn);
                id = cur.getLong(idColumn);
                displayName = cur.getString(nameColumn);
                dataUri = cur.getString(dataColumn);
                // There is one thumbnail lookup per row, keyed by the long id read just above, so
                // the id must be fetched before this call. MINI_KIND requests the smaller
                // thumbnail size.
                Bitmap thumbnails = MediaStore.Video.Thumbnails.getThumbnail(
                        contentResolver, id,MediaStore.Video.Thumbnails.MINI_KIND, null );


                // The id and size are stored as decimal strings, for example size 20480 becomes
                // "20480".
                MediaStoreVideo video = new MediaStoreVideo(String.valueOf(id), displayName, bucket,
                        date, String.valueOf(size), "null", dataUri, bucketId, thumbnails);

                videoList.add(video);

            } while (cur.moveToNext());
        }

        // The cursor is closed once all rows have been copied into the list.
        cur.close();


        return videoList;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parceled content carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as read by the Parcel constructor
        dest.writeString(id);
        dest.writeString(displayName);
        dest.writeString(dataUri);
        // The bitmap is written as a nested parcelable with the caller's flags; the reader needs
        // Bitmap's class loader to rebuild it.
        dest.writeParcelable(thumbnails, flags);
        dest.writeString(bucketId);
    }

    /**
     * Parcel readers look up this static field to recreate objects. createFromParcel delegates to
     * the Parcel constructor, and newArray only sizes a typed array.
     */
    public static final Creator CREATOR = new Creator(){
        public MediaStoreVideo createFromParcel(Parcel in){
            return new MediaStoreVideo(in);
        }
        public MediaStoreVideo[] newArray(int size) {
            return new MediaStoreVideo[size];
        }
    };
}
