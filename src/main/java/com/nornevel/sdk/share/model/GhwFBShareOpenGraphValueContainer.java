/*
 * Holds Open Graph values in a private Bundle that is filled through the nested Builder and read
 * through typed getters. The constructor snapshots the builder's entries, so using the builder
 * again does not change a container that is already built. Objects and photos are not stored as
 * this package's wrapper types. putObject, putObjectArrayList, putPhoto and putPhotoArrayList
 * convert them into Facebook's ShareOpenGraphObject and SharePhoto, and getObject,
 * getObjectArrayList, getPhoto and getPhotoArrayList convert them back on read. Parcelling writes
 * and reads only that Bundle, so the write and read sides must stay paired.
 */
package com.nornevel.sdk.share.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;

import java.util.ArrayList;
import java.util.Set;

/**
 * P is the concrete container type and B is its concrete builder, which lets the shared Builder
 * methods return B so calls can be chained.
 */
public abstract class GhwFBShareOpenGraphValueContainer<P extends GhwFBShareOpenGraphValueContainer, B extends GhwFBShareOpenGraphValueContainer.Builder>
        implements GhwShareContent {
    /**
     * Every value lives here. Object and photo entries hold Facebook ShareOpenGraphObject and
     * SharePhoto instances, not the wrapper types, and the typed getters below depend on that.
     */
    private final Bundle bundle;

    protected GhwFBShareOpenGraphValueContainer(Builder<P, B> builder) {
        // Bundle.clone copies the key map but not the values it refers to. Later puts on the
        // builder leave this container unchanged, but arrays and lists put before build are still
        // shared.
        this.bundle = (Bundle) builder.bundle.clone();
    }

    GhwFBShareOpenGraphValueContainer(Parcel in) {
        // Reads what writeToParcel wrote; the class loader lets Parcelable values inside the
        // bundle, such as SharePhoto, be recreated.
        this.bundle = in.readBundle(GhwFBShareOpenGraphValueContainer.Builder.class.getClassLoader());
    }

    @Nullable
    public Object get(String key) {
        // Returns the raw stored value, so an object or photo entry comes back as the Facebook
        // type rather than the wrapper.
        return this.bundle.get(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // As with any Bundle, a missing key or a value stored under another type yields
        // defaultValue; the other getters that take a default behave the same way.
        return this.bundle.getBoolean(key, defaultValue);
    }

    @Nullable
    public boolean[] getBooleanArray(String key) {
        return this.bundle.getBooleanArray(key);
    }

    public double getDouble(String key, double defaultValue) {
        return this.bundle.getDouble(key, defaultValue);
    }

    @Nullable
    public double[] getDoubleArray(String key) {
        return this.bundle.getDoubleArray(key);
    }

    public int getInt(String key, int defaultValue) {
        return this.bundle.getInt(key, defaultValue);
    }

    @Nullable
    public int[] getIntArray(String key) {
        return this.bundle.getIntArray(key);
    }

    public long getLong(String key, long defaultValue) {
        return this.bundle.getLong(key, defaultValue);
    }

    @Nullable
    public long[] getLongArray(String key) {
        return this.bundle.getLongArray(key);
    }

    public GhwFBShareOpenGraphObject getObject(String key) {
        GhwFBShareOpenGraphObject value = null;
        // Entries written by putObject hold a ShareOpenGraphObject; anything else, or no entry at
        // all, gives null.
        Object object = this.bundle.get(key);
        if (object != null && object instanceof ShareOpenGraphObject) {
            ShareOpenGraphObject fbShareOpenGraphObject = (ShareOpenGraphObject) object;
            // The new Builder first sets fbsdk:create_object to true, then putAll copies the
            // stored values over it. A stored false for that key therefore wins, and an object
            // without that key reads back as true.
            value = new GhwFBShareOpenGraphObject.Builder().putAll(fbShareOpenGraphObject.getBundle()).build();
        }
        return value;
    }

    @Nullable
    public ArrayList<GhwFBShareOpenGraphObject> getObjectArrayList(String key) {
        // Reads a list stored by putObjectArrayList; a missing key gives null, while any stored
        // list gives a non-null result.
        ArrayList<Parcelable> parcelables = this.bundle.getParcelableArrayList(key);
        ArrayList<GhwFBShareOpenGraphObject> objects = null;
        if (parcelables == null) {
            return objects;
        } else {
            objects = new ArrayList<>();
            for (Parcelable parcelable : parcelables) {
                // Entries of any other type are dropped, so the result can be shorter than the
                // stored list.
                if (parcelable instanceof ShareOpenGraphObject) {
                    ShareOpenGraphObject fbShareOpenGraphObject = (ShareOpenGraphObject) parcelable;
                    objects.add(new GhwFBShareOpenGraphObject.Builder().putAll(
                            fbShareOpenGraphObject.getBundle()).build());
                }
            }

            return objects;
        }
    }

    @Nullable
    public GhwFBSharePhoto getPhoto(String key) {
        GhwFBSharePhoto value = null;
        // Only a SharePhoto, as stored by putPhoto, is converted; a missing key or a value of
        // another type gives null.
        Parcelable parcelable = this.bundle.getParcelable(key);
        if (parcelable != null && parcelable instanceof SharePhoto) {
            SharePhoto photo = (SharePhoto) parcelable;
            // Facebook's imageUrl maps onto this package's imageUri, and bitmap, userGenerated and
            // caption are copied field by field.
            value = new GhwFBSharePhoto.Builder().setBitmap(photo.getBitmap()).setImageUri(photo.getImageUrl())
                    .setUserGenerated(photo.getUserGenerated()).setCaption(photo.getCaption()).build();
        }
        return value;
    }

    @Nullable
    public ArrayList<GhwFBSharePhoto> getPhotoArrayList(String key) {
        // Follows the same layout as getObjectArrayList: null only when no list is stored under
        // the key, and items that are not SharePhoto are skipped.
        ArrayList<Parcelable> parcelables = this.bundle.getParcelableArrayList(key);
        ArrayList<GhwFBSharePhoto> fbSharePhotos = null;
        if (parcelables == null) {
            return fbSharePhotos;
        } else {
            fbSharePhotos = new ArrayList<>();
            for (Parcelable parcelable : parcelables) {
                if (parcelable instanceof SharePhoto) {
                    SharePhoto fbSharePhoto = (SharePhoto) parcelable;
                    if (fbSharePhoto == null) {
                        fbSharePhotos.add(null);
                    } else {
                        fbSharePhotos.add(new GhwFBSharePhoto.Builder().setBitmap(fbSharePhoto.getBitmap())
                                .setImageUri(fbSharePhoto.getImageUrl()).setUserGenerated(fbSharePhoto.getUserGenerated())
                                .setCaption(fbSharePhoto.getCaption()).build());
                    }
                }
            }
            return fbSharePhotos;
        }
    }

    @Nullable
    public String getString(String key) {
        return this.bundle.getString(key);
    }

    @Nullable
    public ArrayList<String> getStringArrayList(String key) {
        return this.bundle.getStringArrayList(key);
    }

    public Bundle getBundle() {
        // Returns a copy, so callers cannot change this container's entries; putObject reads
        // another object's values through this method.
        return (Bundle) this.bundle.clone();
    }

    public Set<String> keySet() {
        // Unlike getBundle, this does not clone the bundle before handing out its keys.
        return this.bundle.keySet();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the bundle is written, and the Parcel constructor reads it back in the same form.
        out.writeBundle(this.bundle);
    }

    /**
     * Each put writes into one mutable Bundle and returns the builder cast to B, so calls chain on
     * the concrete subclass; a key put twice keeps the last value.
     */
    public abstract static class Builder<P extends GhwFBShareOpenGraphValueContainer, B extends GhwFBShareOpenGraphValueContainer.Builder>
            implements GhwShareContentBuilder<P, B> {
        /**
         * Created in the constructor and never reassigned afterwards, only added to, so it is not
         * null in any of the methods below.
         */
        private Bundle bundle;

        public Builder() {
            this.bundle = new Bundle();
        }

        public B putBoolean(String key, boolean value) {
            this.bundle.putBoolean(key, value);
            return (B) this;
        }

        public B putBooleanArray(String key, @Nullable boolean[] value) {
            this.bundle.putBooleanArray(key, value);
            return (B) this;
        }

        public B putDouble(String key, double value) {
            this.bundle.putDouble(key, value);
            return (B) this;
        }

        public B putDoubleArray(String key, @Nullable double[] value) {
            this.bundle.putDoubleArray(key, value);
            return (B) this;
        }

        public B putInt(String key, int value) {
            this.bundle.putInt(key, value);
            return (B) this;
        }

        public B putIntArray(String key, @Nullable int[] value) {
            this.bundle.putIntArray(key, value);
            return (B) this;
        }

        public B putLong(String key, long value) {
            this.bundle.putLong(key, value);
            return (B) this;
        }

        public B putLongArray(String key, @Nullable long[] value) {
            this.bundle.putLongArray(key, value);
            return (B) this;
        }

        // Stores the object as a Facebook ShareOpenGraphObject built from its values
        public B putObject(String key, @Nullable GhwFBShareOpenGraphObject value) {
            // A null value, or one whose bundle is empty, leaves the key as it was rather than
            // removing it.
            if (value != null) {
                Bundle objBundle = value.getBundle();
                if (objBundle != null && !objBundle.isEmpty()) {
                    // The object's values are copied one by one into a Facebook builder; each type
                    // check ends with continue, so at most one put runs per key.
                    ShareOpenGraphObject.Builder obj = new ShareOpenGraphObject.Builder();
                    Set<String> keys = objBundle.keySet();
                    for (String itemKey : keys) {
                        // Null values are skipped, and so are values of any type not matched
                        // below, such as float or Bundle, so those are not carried into the
                        // Facebook object.
                        Object objv = objBundle.get(itemKey);
                        if (objv != null) {
                            if (objv instanceof Boolean) {
                                obj.putBoolean(itemKey, ((Boolean) objv).booleanValue());
                                continue;
                            }

                            if (objv instanceof boolean[]) {
                                obj.putBooleanArray(itemKey, (boolean[]) objv);
                                continue;
                            }

                            if (objv instanceof Double) {
                                obj.putDouble(itemKey, ((Double) objv).doubleValue());
                                continue;
                            }

                            if (objv instanceof double[]) {
                                obj.putDoubleArray(itemKey, (double[]) objv);
                                continue;
                            }

                            if (objv instanceof Integer) {
                                obj.putInt(itemKey, ((Integer) objv).intValue());
                                continue;
                            }

                            if (objv instanceof int[]) {
                                obj.putIntArray(itemKey, (int[]) objv);
                                continue;
                            }

                            if (objv instanceof Long) {
                                obj.putLong(itemKey, ((Long) objv).longValue());
                                continue;
                            }

                            if (objv instanceof long[]) {
                                obj.putLongArray(itemKey, (long[]) objv);
                                continue;
                            }

                            // Nested objects and photos that came through putObject or putPhoto
                            // are already Facebook types, so they pass through unchanged.
                            if (objv instanceof ShareOpenGraphObject) {
                                obj.putObject(itemKey, (ShareOpenGraphObject) objv);
                                continue;
                            }

                            if (objv instanceof SharePhoto) {
                                obj.putPhoto(itemKey, (SharePhoto) objv);
                                continue;
                            }

                            if (objv instanceof String) {
                                obj.putString(itemKey, (String) objv);
                                continue;
                            }

                            // An empty list, or one whose first item is not an object, photo or
                            // String, is not copied.
                            if (objv instanceof ArrayList) {
                                ArrayList arrayList = (ArrayList) objv;
                                if (!arrayList.isEmpty()) {
                                    // the element type is taken from the first item
                                    Object item = arrayList.get(0);
                                    if (item instanceof ShareOpenGraphObject) {
                                        obj.putObjectArrayList(itemKey, arrayList);
                                        continue;
                                    }

                                    if (item instanceof SharePhoto) {
                                        obj.putPhotoArrayList(itemKey, arrayList);
                                        continue;
                                    }

                                    if (item instanceof String) {
                                        obj.putStringArrayList(itemKey, arrayList);
                                    }
                                }
                            }
                        }
                    }
                    // Storing under key replaces any earlier value for that key.
                    ShareOpenGraphObject fbObject = obj.build();
                    this.bundle.putParcelable(key, fbObject);
                }
            }
            return (B) this;
        }

        public B putObjectArrayList(String key, @Nullable ArrayList<GhwFBShareOpenGraphObject> value) {
            // A null or empty list leaves the key untouched; otherwise a new list is stored even
            // if every entry is skipped.
            if (value != null && !value.isEmpty()) {
                ArrayList<ShareOpenGraphObject> fbObjectList = new ArrayList<>();
                for (GhwFBShareOpenGraphObject obj : value) {
                    // Null entries and entries with an empty bundle are skipped, so three objects
                    // with one null store a two-item list.
                    if (obj != null) {
                        Bundle objBundle = obj.getBundle();
                        if (objBundle != null && !objBundle.isEmpty()) {
                            // Each entry's values are converted with the same per-type rules as
                            // putObject, including routing lists by their first item.
                            ShareOpenGraphObject.Builder fbObjectBuilder = new ShareOpenGraphObject.Builder();
                            Set<String> keys = objBundle.keySet();
                            for (String itemKey : keys) {
                                Object objv = objBundle.get(itemKey);
                                if (objv != null) {
                                    if (objv instanceof Boolean) {
                                        fbObjectBuilder.putBoolean(itemKey, ((Boolean) objv).booleanValue());
                                        continue;
                                    }

                                    if (objv instanceof boolean[]) {
                                        fbObjectBuilder.putBooleanArray(itemKey, (boolean[]) objv);
                                        continue;
                                    }

                                    if (objv instanceof Double) {
                                        fbObjectBuilder.putDouble(itemKey, ((Double) objv).doubleValue());
                                        continue;
                                    }

                                    if (objv instanceof double[]) {
                                        fbObjectBuilder.putDoubleArray(itemKey, (double[]) objv);
                                        continue;
                                    }

                                    if (objv instanceof Integer) {
                                        fbObjectBuilder.putInt(itemKey, ((Integer) objv).intValue());
                                        continue;
                                    }

                                    if (objv instanceof int[]) {
                                        fbObjectBuilder.putIntArray(itemKey, (int[]) objv);
                                        continue;
                                    }

                                    if (objv instanceof Long) {
                                        fbObjectBuilder.putLong(itemKey, ((Long) objv).longValue());
                                        continue;
                                    }

                                    if (objv instanceof long[]) {
                                        fbObjectBuilder.putLongArray(itemKey, (long[]) objv);
                                        continue;
                                    }

                                    if (objv instanceof ShareOpenGraphObject) {
                                        fbObjectBuilder.putObject(itemKey, (ShareOpenGraphObject) objv);
                                        continue;
                                    }

                                    if (objv instanceof SharePhoto) {
                                        fbObjectBuilder.putPhoto(itemKey, (SharePhoto) objv);
                                        continue;
                                    }

                                    if (objv instanceof String) {
                                        fbObjectBuilder.putString(itemKey, (String) objv);
                                        continue;
                                    }

                                    if (objv instanceof ArrayList) {
                                        ArrayList arrayList = (ArrayList) objv;
                                        if (!arrayList.isEmpty()) {
                                            Object item = arrayList.get(0);
                                            if (item instanceof ShareOpenGraphObject) {
                                                fbObjectBuilder.putObjectArrayList(itemKey, arrayList);
                                                continue;
                                            }

                                            if (item instanceof SharePhoto) {
                                                fbObjectBuilder.putPhotoArrayList(itemKey, arrayList);
                                                continue;
                                            }

                                            if (item instanceof String) {
                                                fbObjectBuilder.putStringArrayList(itemKey, arrayList);
                                            }
                                        }
                                    }
                                }
                            }
                            ShareOpenGraphObject fbObject = fbObjectBuilder.build();
                            fbObjectList.add(fbObject);
                        }
                    }
                }
                // Replaces any earlier value under key.
                this.bundle.putParcelableArrayList(key, fbObjectList);
            }
            return (B) this;
        }

        public B putPhoto(String key, @Nullable GhwFBSharePhoto value) {
            // Null is stored as a null entry and so replaces an earlier photo under key, unlike
            // putObject, which leaves it in place.
            if (value == null) {
                 this.bundle.putParcelable(key, value);
            } else {
                // Converted to a Facebook SharePhoto, mapping imageUri to imageUrl, so that
                // getPhoto can read it back.
                SharePhoto photo = new SharePhoto.Builder().setBitmap(value.getBitmap()).setImageUrl(value.getImageUri())
                        .setCaption(value.getCaption()).setUserGenerated(value.getUserGenerated()).build();
                bundle.putParcelable(key, photo);
            }
            return (B) this;
        }

        public B putPhotoArrayList(String key, @Nullable ArrayList<GhwFBSharePhoto> value) {
            // Each photo is converted to a SharePhoto in order, keeping the list's size.
            if (value != null && !value.isEmpty()) {
                ArrayList<SharePhoto> photos = new ArrayList<>();
                for (GhwFBSharePhoto image : value) {
                    SharePhoto photo = new SharePhoto.Builder().setBitmap(image.getBitmap()).setImageUrl(image.getImageUri())
                            .setCaption(image.getCaption()).setUserGenerated(image.getUserGenerated()).build();
                    photos.add(photo);
                }
                bundle.putParcelableArrayList(key, photos);
            } else {
                // A null or empty list is stored as given, so the key then reads back as null or
                // as an empty list.
                this.bundle.putParcelableArrayList(key, value);
            }
            return (B) this;
        }

        public B putString(String key, @Nullable String value) {
            this.bundle.putString(key, value);
            return (B) this;
        }

        public B putAll(Bundle bundle) {
            if (bundle != null) {
                // Merges the bundles: keys in the given bundle overwrite existing ones, other
                // entries stay, and a null bundle does nothing. Values are stored as they are, and
                // the object and photo getters convert only entries that are already Facebook
                // types.
                this.bundle.putAll(bundle);
            }
            return (B) this;
        }

        public B putStringArrayList(String key, @Nullable ArrayList<String> value) {
            this.bundle.putStringArrayList(key, value);
            return (B) this;
        }

        @Override
        public B readFrom(P model) {
            if (model != null) {
                // Copies the model's values over this builder's under the same merge rules as
                // putAll; a null model changes nothing.
                this.bundle.putAll(model.getBundle());
            }
            return (B) this;
        }
    }
}
