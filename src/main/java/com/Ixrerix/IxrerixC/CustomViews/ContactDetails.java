/*
 * Holds one contact's name, phone list and photo, and builds a RelativeLayout card for it. The
 * photo lives in either a Bitmap field or a Drawable field. The Bitmap setters recycle the Bitmap
 * they replace, and setImage(Drawable) recycles and clears it, so a caller must not keep using an
 * old Bitmap after handing in a new image. Phones arrive through the constructor or addPhone, and
 * the first one sets the cached background color. getView calls four Setup helpers that share
 * fixed view ids 1 to 5, with phone icons taking ids from 6 up, so their layout rules can point at
 * one another.
 */
package com.Ixrerix.IxrerixC.CustomViews;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Ixrerix.IxrerixC.Enums.PhoneTypes;
import com.Ixrerix.IxrerixC.MyActivity;
import com.Ixrerix.IxrerixC.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ContactDetails {

    private String displayName;
    private ArrayList<ContactPhone> phoneNumbers;
    private Bitmap bitmap;
    private Drawable drawable;
    public boolean isFavourite;
    public String contactImageUri;
    /**
     * Read by setImage(ContentResolver, String), which parses it as a long to build the contact
     * URI, so it must hold a numeric id before that call.
     */
    public String ContactId;
    /**
     * Filled on first use by getBackgroundColor, where null means not yet computed; once set it is
     * not recomputed, even if phones change later.
     */
    Integer backColor = null;

    public ContactDetails(String displayName, Bitmap contactImage)
    {
        this(displayName,contactImage,new ArrayList<ContactPhone>());
    }

    public ContactDetails(String displayName)
    {
        this(displayName,null,new ArrayList<ContactPhone>());
    }

    /**
     * The list is stored by reference, not copied, so addPhone also grows the caller's list.
     */
    public ContactDetails(String displayName, Bitmap contactImage, ArrayList<ContactPhone> contactPhones)
    {
        bitmap = contactImage;
        phoneNumbers = contactPhones;
        this.displayName = displayName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public ArrayList<ContactPhone> getPhones()
    {
        return phoneNumbers;
    }

    public Bitmap getPhoto()
    {
        return bitmap;
    }

    /**
     * Returns the stored Drawable if there is one, otherwise a fresh placeholder that is not
     * stored; the Bitmap field is not consulted.
     */
    public Drawable getDrawable(Resources r)
    {
        if(drawable != null)
            return drawable;
        else return r.getDrawable(R.drawable.com_con_no_photo);
    }

    public int getBackgroundColor()
    {

        // Uses the first phone's number, or a fixed fallback color with no phones; either result
        // is cached in backColor.
        if(backColor == null) {
            if (phoneNumbers.size() > 0) {
                backColor = GetColorFromPhone(phoneNumbers.get(0).phone);
            } else {
                backColor = 0xFFBEBEC3;
            }
        }
        return backColor;
    }
    /**
     * Strips non-digits, reads the last six digits as three two-digit pairs, scales each from 0–99
     * onto 0–200 and packs them into an opaque ARGB int. Because each channel stays at or below
     * 200, the shifts never spill into a neighbouring byte. Example: "+1 555-123-4567" becomes
     * 15551234567, and the pairs 23, 45 and 67 become 46, 90 and 135, giving 0xFF2E5A87. Fewer
     * than six digits returns the fallback color.
     */
    public static int GetColorFromPhone(String phone)
    {
        int r = 0xFF, g = 0xFF, b = 0xFF;
        phone = phone.replaceAll("\\D","");
        int len = phone.length();
        if(len >= 6) {
            r = (int)(Integer.parseInt(phone.substring(len-6, len - 4)) / 99.0f * 200.0f);
            g = (int)(Integer.parseInt(phone.substring(len-4, len - 2)) / 99.0f * 200.0f);
            b = (int)(Integer.parseInt(phone.substring(len-2, len)) / 99.0f * 200.0f);
            return 0xFF000000 + (r<<16) + (g<<8) + b;

        } else {
            return 0xFFBEBEC3;
        }
    }
    /**
     * Returns false without change if this exact Drawable instance is already set; otherwise
     * getPhoto returns null afterwards.
     */
    public Boolean setImage(Drawable image)
    {
        if(image == drawable) return false;
        //clears cached bitmap in old instance
        if(bitmap != null)
            bitmap.recycle();
        bitmap = null;

        drawable = image;
        return true;
    }

    /**
     * The identity check keeps the Bitmap about to be stored from being recycled. The Drawable is
     * cleared so that only the new Bitmap is used.
     */
    public Boolean setImage(Bitmap image)
    {
        if(bitmap == image) return false;

        //clears cached bitmap in old instance
        if(bitmap != null)
            bitmap.recycle();
        //assigns cached bitmap in new instance
        bitmap = image;
        drawable = null;
        return true;
    }

    /**
     * A null blob leaves the current image unchanged; the Drawable field is not touched.
     */
    public void setImage(byte[] blob)
    {
        if(blob != null)
        {
            bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
        }
    }

    /**
     * Encodes as JPEG at quality 100 into memory; the close failure is ignored because closing a
     * ByteArrayOutputStream has no effect.
     */
    public static byte[] getBlobFrom(Bitmap img)
    {
        ByteArrayOutputStream Imagestream = new ByteArrayOutputStream();
        img.compress(Bitmap.CompressFormat.JPEG, 100, Imagestream);
        byte[] imageInByte = Imagestream.toByteArray();
        try {
            Imagestream.close();
        } catch (IOException e) {
        }
        return imageInByte;
    }

    public byte[] getImageBlob()
    {
        // With no image, the default icon resource is decoded and kept in the Bitmap field so
        // later calls reuse it; null is returned only if that decode fails.
        if(bitmap == null)
        {
            bitmap = BitmapFactory.decodeResource(MyActivity.GetResources(), R.drawable.com_con_no_photo_icon);
            if(bitmap == null) return null;
        }
        return getBlobFrom(bitmap);
    }

    /**
     * Loads the photo by the id in ContactId, not by photoUri, which is only stored. If anything
     * throws, such as a non-numeric id or a null stream for a contact without a photo, the earlier
     * Bitmap is restored and false is returned.
     */
    public Boolean setImage(ContentResolver cr, String photoUri)
    {
        Bitmap previousImage = bitmap;
        contactImageUri = photoUri;
        try {
            Uri imageUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(ContactId));
            InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(cr,imageUri);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            return true;
        } catch (Exception e) {
            bitmap = previousImage;
            return false;
        }
    }

    /**
     * Duplicates are found by exact string equality, so the same number written with other spacing
     * is added again; true means a phone was appended.
     */
    public Boolean addPhone(String phoneNumber, PhoneTypes phoneType, String rawContactID) {
        for (ContactPhone phone : phoneNumbers) {
            if (phone.phone.equals(phoneNumber)) {
                return false;
            }
        }
        phoneNumbers.add(new ContactPhone(phoneType,phoneNumber, rawContactID));
        return true;
    }

    /**
     * The addView order sets the drawing order: the shadow is drawn under the photo, the name
     * shadow under the name, and the favourite icon over the photo. Ids must stay distinct because
     * layout rules find siblings by id.
     */
    public View getView(Activity currentContext) throws Exception {

        Resources resources = currentContext.getResources();


        int shadowId = 1;
        int ivID = 2;
        int nameViewID = 3;
        int nameShadowID = 4;
        int favIconId = 5;
        //phoneId is variable so starts at 6

        RelativeLayout rl = new RelativeLayout(currentContext);

        SetupPhoto(currentContext, resources, shadowId, ivID, rl);
        SetupDisplayName(currentContext, resources, shadowId, ivID, nameViewID, nameShadowID, rl);
        SetupFavIcon(currentContext, resources, favIconId, nameViewID, rl);
        SetupPhones(currentContext, resources, ivID, favIconId, rl);

        return rl;
    }

    /**
     * The button has no id. The icon is placed top-left, over the photo.
     */
    private void SetupFavIcon(Activity currentContext, Resources resources, int favIconId, int nameViewID, RelativeLayout rl) {
        Button cb = new Button(currentContext);
        cb.setText("Close");
        RelativeLayout.LayoutParams cbRL = new RelativeLayout.LayoutParams(120,120);
        cbRL.addRule(RelativeLayout.BELOW, nameViewID);
        cbRL.addRule(RelativeLayout.ALIGN_LEFT, nameViewID);
        cb.setPadding(3,3,3,3);
        cb.setLayoutParams(cbRL);
        rl.addView(cb);

        ImageView iv = new ImageView(currentContext);
        iv.setImageDrawable(resources.getDrawable(R.drawable.fav_item_set));
        RelativeLayout.LayoutParams ivRL = new RelativeLayout.LayoutParams(120, 120);
        ivRL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ivRL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iv.setPadding(3, 3, 3, 3);
        iv.setLayoutParams(ivRL);
        iv.setId(favIconId);
        rl.addView(iv);
    }

    /**
     * Icons are chained left to right: the first sits right of the photo and each later one right
     * of the previous icon, all bottom-aligned with the photo. Ids count up from the id passed as
     * nameViewID; getView passes favIconId (5), so three phones get 6, 7 and 8.
     */
    private void SetupPhones(Activity currentContext, Resources resources, int ivID, int nameViewID, RelativeLayout rl) throws Exception {
        Integer lastIndex = null;
        int i;
        boolean addInfoButton = false;
        for(ContactPhone p : phoneNumbers) {
            ImageView icon = p.getIcon(currentContext,resources);
            RelativeLayout.LayoutParams iconRLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            iconRLParams.setMargins(5, 0, 0, 1);
            iconRLParams.addRule(RelativeLayout.ALIGN_BOTTOM, ivID);
            iconRLParams.addRule(RelativeLayout.RIGHT_OF, (lastIndex != null) ? lastIndex : ivID);
            icon.setLayoutParams(iconRLParams);

            i = (lastIndex == null) ? nameViewID : lastIndex;
            i++;
            lastIndex = i;

            icon.setId(lastIndex);
            rl.addView(icon);
        }
    }

    /**
     * Both views are 120 by 120 at the parent's top-left, so the photo, padded by 3 on each side,
     * sits inside the shadow image with the shadow's edge showing. With no Bitmap, the photo
     * resource is also stored in the Drawable field.
     */
    private void SetupPhoto(Activity currentContext, Resources resources, int shadowId, int ivID, RelativeLayout rl) {
        ImageView iv = new ImageView(currentContext);
        ImageView photoBackground = new ImageView(currentContext);

        if(bitmap != null)
            iv.setImageBitmap(bitmap);
        else iv.setImageDrawable(drawable = resources.getDrawable(R.drawable.photo));


        RelativeLayout.LayoutParams photoBackgroundRL = new RelativeLayout.LayoutParams(120, 120);
        photoBackgroundRL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        photoBackgroundRL.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
        photoBackground.setLayoutParams(photoBackgroundRL);
        photoBackground.setId(shadowId);
        rl.addView(photoBackground);

        Drawable shadow = resources.getDrawable(R.drawable.contact_photo_shadow);
        photoBackground.setImageDrawable(shadow);

        RelativeLayout.LayoutParams ivRL = new RelativeLayout.LayoutParams(120, 120);
        ivRL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ivRL.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
        iv.setPadding(3,3,3,3);
        iv.setLayoutParams(ivRL);
        iv.setId(ivID);
        rl.addView(iv);
    }

    /**
     * Two copies of the name in different colors share one LayoutParams to the right of the photo.
     * Padding of 2,1 against 0,-1 shifts the shadow copy 2 pixels right and 2 down, and it is
     * added first so the main text draws over it.
     */
    private void SetupDisplayName(Activity currentContext, Resources resources, int shadowId, int ivID, int nameViewID, int nameShadowID, RelativeLayout rl) {
        TextView displayNameView = new TextView(currentContext);
        displayNameView.setText(displayName);
        displayNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24.0f);
        displayNameView.setTextColor(resources.getColor(R.color.accent_one));
        displayNameView.setPadding(0, -1, 0, 0);
        displayNameView.setId(nameViewID);


        TextView displayNameShadowView = new TextView(currentContext);
        displayNameShadowView.setPadding(2,1,0,0);
        displayNameShadowView.setText(displayName);
        displayNameShadowView.setId(nameShadowID);
        displayNameShadowView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24.0f);
        displayNameShadowView.setTextColor(resources.getColor(R.color.accent_two));

        RelativeLayout.LayoutParams nameRLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        nameRLParams.addRule(RelativeLayout.RIGHT_OF, ivID);
        nameRLParams.addRule(RelativeLayout.ALIGN_TOP, ivID);
        nameRLParams.setMargins(5, -10, 0, 0);
        displayNameView.setLayoutParams(nameRLParams);
        displayNameShadowView.setLayoutParams(nameRLParams);
        rl.addView(displayNameShadowView);
        rl.addView(displayNameView);
    }
}
