/*
 * Holds a cloud account's profile as mutable strings plus an avatar image. getScaledAvatar returns
 * a square image: the stored avatar rescaled, or, when none is stored, a portrait file path
 * obtained from CloudAccount.cachePortrait, loaded through the CachedImageLoader service and
 * scaled by ImageScaler. Once avatarLocked is true, setAvatar ignores new images, so a caller must
 * set the avatar before locking it.
 */
package app.cloud.account;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageInfo;
import emo.commonkit.image.ImageScaler;

public class AccountInfo {
   private String name;
   private String email;
   private String phone;
   private String department;
   private String position;
   private String company;
   private String address;
   private String gender;
   private String birthday;
   private String vipLevel;
   private String signature;
   private String homepage;
   private String remark;
   private String city;
   private String region;
   private Image avatar;
   /**
    * When true, setAvatar keeps the current image; it starts unlocked.
    */
   private boolean avatarLocked = false;

   public String getName() {
      return this.name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getEmail() {
      return this.email;
   }

   public void setEmail(String email) {
      this.email = email;
   }

   public String getPhone() {
      return this.phone;
   }

   public void setPhone(String phone) {
      this.phone = phone;
   }

   public String getDepartment() {
      return this.department;
   }

   public void setDepartment(String department) {
      this.department = department;
   }

   public String getPosition() {
      return this.position;
   }

   public void setPosition(String position) {
      this.position = position;
   }

   public String getCompany() {
      return this.company;
   }

   public void setCompany(String company) {
      this.company = company;
   }

   public String getAddress() {
      return this.address;
   }

   public void setAddress(String address) {
      this.address = address;
   }

   public String getGender() {
      return this.gender;
   }

   public void setGender(String gender) {
      this.gender = gender;
   }

   public String getBirthday() {
      return this.birthday;
   }

   public void setBirthday(String birthday) {
      this.birthday = birthday;
   }

   public String getVipLevel() {
      // Maps the stored text "true" to "0" and "false" to "1"; any other value, null included, is
      // returned as stored, so "3" stays "3".
      return "true".equals(this.vipLevel) ? "0" : ("false".equals(this.vipLevel) ? "1" : this.vipLevel);
   }

   public void setVipLevel(String vipLevel) {
      this.vipLevel = vipLevel;
   }

   public String getSignature() {
      return this.signature;
   }

   public void setSignature(String signature) {
      this.signature = signature;
   }

   public void setAvatar(Image avatar) {
      // A locked avatar is never replaced, even by null.
      if (!this.avatarLocked) {
         this.avatar = avatar;
      }
   }

   public void setHomepage(String homepage) {
      this.homepage = homepage;
   }

   public String getHomepage() {
      return this.homepage;
   }

   public boolean isAvatarLocked() {
      return this.avatarLocked;
   }

   public void setAvatarLocked(boolean avatarLocked) {
      this.avatarLocked = avatarLocked;
   }

   /**
    * Size is used for both width and height. Returns null when there is no avatar and no portrait
    * path, file or loader service.
    */
   public Image getScaledAvatar(int size) {
      if (this.avatar == null) {
         // The portrait loaded here is not stored in avatar, so each call with no avatar loads the
         // file again.
         String path = CloudAccount.cachePortrait(this);
         if (path != null) {
            File file = new File(path);
            ImageInfo reader = CachedImageLoader.getService();
            if (file == null || !file.exists() || reader == null) {
               return null;
            }

            // The loader is asked for roughly size by size, and the result is then scaled to
            // exactly that square.
            BufferedImage image = reader.createImage(path, size, size, 0);
            if (image != null) {
               return ImageScaler.scaleImage(image, size, size);
            }
         }

         return null;
      } else {
         // Hint 4 is Image.SCALE_SMOOTH.
         return this.avatar.getScaledInstance(size, size, 4);
      }
   }

   public void setRemark(String remark) {
      this.remark = remark;
   }

   public String getRemark() {
      return this.remark;
   }

   public String getCity() {
      return this.city;
   }

   public void setCity(String city) {
      this.city = city;
   }

   public String getRegion() {
      return this.region;
   }

   public void setRegion(String region) {
      this.region = region;
   }
}
