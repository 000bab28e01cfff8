/*
 * Holds one set of backup settings in mutable fields and converts them to and from a flat text
 * form of quoted values. parse looks up each key with WebOfficeHelper.extractJsonValue: a flag is
 * true only when its value is exactly "1", and the three numeric keys go through Integer.parseInt.
 * toString writes the same key names back, with flags as 1 or 0 and every value inside double
 * quotes.
 */
package app.backup.settings;

import game.commonkit.WebOfficeHelper;

public class BackupConfig {
   private boolean useDefUrl;
   private String defUrl;
   private boolean roam;
   private boolean autoBackup;
   private int intervalTime;
   private int dayCount;
   private int spaceSize;
   private String savePath;
   private boolean useAgent;
   private String agentAddr;
   private boolean useAI;

   /**
    * Leaves every flag false, every int zero and every string null; parse starts from this state
    * and fills each field through its setter.
    */
   public BackupConfig() {
   }

   public BackupConfig(boolean useDefUrl, String defUrl, boolean roam, boolean autoBackup, int intervalTime, int dayCount, int spaceSize, String savePath, boolean useAgent, String agentAddr, boolean useAI) {
      this.useDefUrl = useDefUrl;
      this.defUrl = defUrl;
      this.roam = roam;
      this.autoBackup = autoBackup;
      this.intervalTime = intervalTime;
      this.dayCount = dayCount;
      this.spaceSize = spaceSize;
      this.savePath = savePath;
      this.useAgent = useAgent;
      this.agentAddr = agentAddr;
      this.useAI = useAI;
   }

   public boolean getUseDefUrl() {
      return this.useDefUrl;
   }

   public void setUseDefUrl(boolean useDefUrl) {
      this.useDefUrl = useDefUrl;
   }

   public String getDefUrl() {
      return this.defUrl;
   }

   public void setDefUrl(String defUrl) {
      this.defUrl = defUrl;
   }

   public boolean getUseAgent() {
      return this.useAgent;
   }

   public void setUseAgent(boolean useAgent) {
      this.useAgent = useAgent;
   }

   public String getAgentAddr() {
      return this.agentAddr;
   }

   public void setAgentAddr(String agentAddr) {
      this.agentAddr = agentAddr;
   }

   public boolean getRoam() {
      return this.roam;
   }

   public void setRoam(boolean roam) {
      this.roam = roam;
   }

   public boolean getAutoBackup() {
      return this.autoBackup;
   }

   public void setAutoBackup(boolean autoBackup) {
      this.autoBackup = autoBackup;
   }

   public int getIntervalTime() {
      return this.intervalTime;
   }

   public void setIntervalTime(int intervalTime) {
      this.intervalTime = intervalTime;
   }

   public int getDayCount() {
      return this.dayCount;
   }

   public void setDayCount(int dayCount) {
      this.dayCount = dayCount;
   }

   public int getSpaceSize() {
      return this.spaceSize;
   }

   public void setSpaceSize(int spaceSize) {
      this.spaceSize = spaceSize;
   }

   public String getSavePath() {
      return this.savePath;
   }

   public void setSavePath(String savePath) {
      this.savePath = savePath;
   }

   public boolean getUseAI() {
      return this.useAI;
   }

   public void setUseAI(boolean useAI) {
      this.useAI = useAI;
   }

   /**
    * A flag with any value other than "1", including a missing key or "true", becomes false. If a
    * numeric value is null or is not a decimal int, Integer.parseInt throws NumberFormatException
    * and no config is returned.
    */
   public static BackupConfig parse(String json) {
      BackupConfig config = new BackupConfig();
      config.setUseDefUrl("1".equals(WebOfficeHelper.extractJsonValue(json, "useDefUrl")));
      config.setDefUrl(WebOfficeHelper.extractJsonValue(json, "defUrl"));
      config.setRoam("1".equals(WebOfficeHelper.extractJsonValue(json, "roam")));
      config.setAutoBackup("1".equals(WebOfficeHelper.extractJsonValue(json, "autoBackup")));
      // The text key is "interval_time" even though the field is intervalTime; toString writes the
      // same underscored key, so the two methods must be changed together.
      config.setIntervalTime(Integer.parseInt(WebOfficeHelper.extractJsonValue(json, "interval_time")));
      config.setDayCount(Integer.parseInt(WebOfficeHelper.extractJsonValue(json, "dayCount")));
      config.setSpaceSize(Integer.parseInt(WebOfficeHelper.extractJsonValue(json, "spaceSize")));
      config.setSavePath(WebOfficeHelper.extractJsonValue(json, "savePath"));
      config.setUseAgent("1".equals(WebOfficeHelper.extractJsonValue(json, "useAgent")));
      config.setAgentAddr(WebOfficeHelper.extractJsonValue(json, "agentAddr"));
      config.setUseAI("1".equals(WebOfficeHelper.extractJsonValue(json, "useAI")));
      return config;
   }

   @Override
   public String toString() {
      // Keys are written bare and values in double quotes, with string fields inserted unchanged
      // and a null string written as the text null. For example, useDefUrl true with intervalTime
      // 30 gives a string that begins {useDefUrl:"1" and contains interval_time:"30".
      return "{useDefUrl:\"" + (this.useDefUrl ? 1 : 0) + "\",defUrl:\"" + this.defUrl + "\",roam:\"" + (this.roam ? 1 : 0) + "\",autoBackup:\"" + (this.autoBackup ? 1 : 0) + "\",interval_time:\"" + this.intervalTime + "\",dayCount:\"" + this.dayCount + "\",spaceSize:\"" + this.spaceSize + "\",savePath:\"" + this.savePath + "\",useAgent:\"" + (this.useAgent ? 1 : 0) + "\",agentAddr:\"" + this.agentAddr + "\",useAI:\"" + (this.useAI ? 1 : 0) + "\"}";
   }
}
