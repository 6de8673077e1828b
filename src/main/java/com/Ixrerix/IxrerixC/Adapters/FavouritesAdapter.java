/*
 * Shows favourite contacts as animated photo tiles, where each tile calls one chosen phone when
 * tapped. The adapter keeps its own list of the given contacts and reads their isFavourite flags
 * each time it counts or picks a row, so position n means the n-th favourite. Each ViewHolder owns
 * the photo animation and an AnimationRepeater that reloads it whenever it ends. The phone comes
 * from the favourite index in MyActivity.sc, falls back to the first loaded phone, and falls back
 * again to a contacts-provider query. If all of these fail, an empty placeholder is used.
 */
package com.Ixrerix.IxrerixC.Adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Ixrerix.IxrerixC.Activities.CallPhoneActivity;
import com.Ixrerix.IxrerixC.CustomViews.ContactDetails;
import com.Ixrerix.IxrerixC.CustomViews.ContactPhone;
import com.Ixrerix.IxrerixC.Enums.PhoneTypes;
import com.Ixrerix.IxrerixC.MyActivity;
import com.Ixrerix.IxrerixC.R;

import java.util.ArrayList;
import java.util.Random;

public class FavouritesAdapter extends BaseAdapter {
    /**
     * A single generator shared by all tiles, used to stagger animation timing.
     */
    private static Random randomSource = new Random();
    /**
     * Copies only the references, so flag changes on the shared contacts still show, but contacts
     * added to the caller's list later do not.
     */
    private ArrayList<ContactDetails> allContacts = new ArrayList<ContactDetails>();
    private Activity activity;
    private LayoutInflater inflater;
    private Resources resources;

    public FavouritesAdapter(Activity parentActivity, ArrayList<ContactDetails> allConts, Resources resources) {
        this.activity = parentActivity;
        this.inflater = parentActivity.getLayoutInflater();
        this.resources = resources;
        for (int i = 0; i < allConts.size(); i++)
            allContacts.add(allConts.get(i));
    }

    /**
     * Walks the whole list on every call, counting contacts currently flagged as favourite.
     */
    public int getCount() {
        int favourites = 0;
        for (int i = 0; i < allContacts.size(); i++)
            if (allContacts.get(i).isFavourite)
                favourites++;
        return favourites;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return -1;
    }

    @Override
    public View getView(int position, View preloaded, ViewGroup parent) {
        ViewHolder holder;
        if (preloaded == null) {
            preloaded = inflater.inflate(R.layout.favourite_item_view, null);
            holder = new ViewHolder(preloaded);
            preloaded.setTag(holder);
        } else {
            holder = (ViewHolder) preloaded.getTag();
        }

        // Picks the position-th favourite in list order. For example, with favourites at indices
        // 1, 4 and 6, position 2 selects index 6.
        ContactDetails cd = null;
        int numOfFavs = 0;
        for (int i = 0; i < allContacts.size(); i++)
            if (allContacts.get(i).isFavourite) {
                if (numOfFavs == position) {
                    cd = allContacts.get(i);
                }
                numOfFavs++;
            }
        holder.setup(cd, preloaded, allContacts, resources, position);
        return preloaded;
    }

    private class ViewHolder {
        public ImageView icon;
        public ImageView photo;
        public TextView phoneNumber;
        public TextView name;
        /**
         * Each tile loads its own animation instance, so tiles can run on different timings.
         */
        Animation photoAnim = AnimationUtils.loadAnimation(activity, R.anim.favourite_anim);
        private AnimationRepeater repeater = new AnimationRepeater();

        public ViewHolder(View toHold) {
            icon = (ImageView) toHold.findViewById(R.id.fav_item_phone_icon);
            photo = (ImageView) toHold.findViewById(R.id.fav_item_user_photo);
            phoneNumber = (TextView) toHold.findViewById(R.id.fav_item_phone_num);
            name = (TextView) toHold.findViewById(R.id.fav_item_name);
            // Caps the photo at half the screen width in both directions.
            photo.setMaxWidth(MyActivity.screenWidth / 2);
            photo.setMaxHeight(MyActivity.screenWidth / 2);
        }

        /**
         * Four chained stages, offset so that each starts as the previous one ends. They move the
         * view down half its height over 1200 ms, hold for 2000, move down to its full height over
         * 1200, then hold for 2000. Offsets are 0, 1200, 3200 and 4400, for a 6400 ms cycle.
         */
        private AnimationSet getAnimationSet() {
            AnimationSet baseAnim = new AnimationSet(true);
            // With REVERSE and INFINITE, the cycle plays forward and then backward without end.
            baseAnim.setRepeatMode(Animation.REVERSE);
            baseAnim.setRepeatCount(Animation.INFINITE);
            Animation[] animations = {new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f),
                    new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f),
                    new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f),
                    new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1)};
            animations[0].setDuration(1200);
            animations[1].setStartOffset(1200);
            animations[1].setDuration(2000);
            animations[2].setStartOffset(1200 + 2000);
            animations[2].setDuration(1200);
            animations[3].setStartOffset(2 * 1200 + 2000);
            animations[3].setDuration(2000);
            for (int i = 0; i < animations.length; i++)
                baseAnim.addAnimation(animations[i]);
            baseAnim.setStartTime(randomSource.nextInt(5000));
            return baseAnim;
        }

        public void setup(ContactDetails cd, View current, ArrayList<ContactDetails> contacts, Resources resources, int index) {
            name.setText(cd.getDisplayName());
            Bitmap bmp = cd.getPhoto();
            if (bmp != null) {
                photo.setImageBitmap(bmp);
            } else {
                photo.setImageDrawable(cd.getDrawable(resources));
                photo.setBackgroundColor(cd.getBackgroundColor());
            }
            // A random delay of 0 to 9999 ms keeps the tiles from moving in step.
            int random = randomSource.nextInt(10000);
            photoAnim.setStartOffset(random);
            photo.setAnimation(photoAnim);
            photoAnim.start();

            // Attaching the repeater means each run's end schedules the next one.
            photoAnim.setAnimationListener(repeater);
            // Makes a square one third of the screen width. For a width of 1080, the photo is 359
            // px and the icon is 179 px. The margin is (359 - 179) / 2 = 90, which centres the
            // icon; the left margin reuses the heights because both boxes are square.
            RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams((int) (MyActivity.screenWidth * 0.333), (int) (MyActivity.screenWidth * 0.333));
            photo.setLayoutParams(plp);
            RelativeLayout.LayoutParams pilp = new RelativeLayout.LayoutParams((int) (plp.width * 0.5), (int) (plp.height * 0.5));
            pilp.topMargin = (plp.height - pilp.height) / 2;
            pilp.leftMargin = (plp.height - pilp.height) / 2;
            icon.setLayoutParams(pilp);
            int phoneIndex = MyActivity.sc.GetFavouritePhoneIndex(cd);

            ContactPhone cp = null;
            // An out-of-range stored index falls back to the first phone.
            if (cd.getPhones().size() <= phoneIndex) {
                phoneIndex = 0;
            }
            final String cName = cd.getDisplayName();
            final String id = cd.ContactId;
            if (cd.getPhones().size() > phoneIndex) {
                cp = cd.getPhones().get(phoneIndex);
            } else if (cd.getPhones().size() > 0) {
                cp = cd.getPhones().get(0);
            } else {
                // Slow: queries the contacts provider on the calling thread
                Cursor phoneCursor = null;
                try {
                    phoneCursor = MyActivity.instance.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID},
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{cd.ContactId}, null);

                    // A missing column throws here. Any failure, including a null cursor, is
                    // logged and leaves `cp` null.
                    final int numberColIndex = phoneCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    final int typeColIndex = phoneCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE);
                    final int rawIdIndex = phoneCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID);

                    if (phoneCursor.moveToFirst()) {
                        final String phoneNumber = phoneCursor.getString(numberColIndex);
                        final String type = phoneCursor.getString(typeColIndex);
                        final String rawContactID = phoneCursor.getString(rawIdIndex);

                        // The type column is read as a string and mapped through
                        // PhoneTypes.getTypeOf.
                        cp = new ContactPhone(PhoneTypes.getTypeOf(type), phoneNumber, rawContactID);
                    }
                } catch (Exception ex) {
                    Log.e("FavouritesAdapter.setup", ex.getMessage(), ex);
                } finally {
                    if (phoneCursor != null) {
                        phoneCursor.close();
                    }
                }

            }
            // The placeholder, a Mobile type with an empty number and raw id "0", lets the tile
            // render even with no phone found.
            if (cp == null) {
                cp = new ContactPhone(PhoneTypes.Mobile, "", "0");
            }
            // These values are copied into finals so the click handler uses the phone chosen by
            // this setup.
            final String phone = cp.phone;
            final PhoneTypes phoneType = cp.type;
            final String rawId = cp.rawContactID;
            icon.setImageDrawable(ContactPhone.getTrIcon(resources, cp.type));
            name.setText(cd.getDisplayName());
            phoneNumber.setText(cp.phone);
            current.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CallPhoneActivity.StartCallPhoneIntent(activity, phone, cName, phoneType.getID(), id, rawId, false);
                }
            });
        }

        /**
         * Each time an animation ends, this loads a fresh copy that waits 2000 ms and plays once,
         * then re-attaches itself, so the photo keeps moving with a pause between runs.
         */
        private class AnimationRepeater implements Animation.AnimationListener {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The finished animation is detached before the new one is attached to the same
                // photo.
                photo.clearAnimation();
                photoAnim = AnimationUtils.loadAnimation(activity, R.anim.favourite_anim);
                photoAnim.setAnimationListener(this);
                photo.setAnimation(photoAnim);
                photoAnim.setStartOffset(2000);
                photoAnim.setRepeatCount(0);
                photoAnim.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }
    }
}
