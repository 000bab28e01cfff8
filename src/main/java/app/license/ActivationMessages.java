package app.license;

import emo.system.AppConfig;

public interface ActivationMessages {
    /**
     * Built once at interface load; product name comes from AppConfig entry 9.
     */
    String message = new StringBuilder().append("感谢您使用").append(AppConfig.get(9)).append("！").append("\n")
            .append("请在下方输入您的 CD Key 以完成产品升级，升级后您的版本将转换为正式版。").append("\n")
            .append("若您尚未获得 CD Key，您可通过以下方式咨询、购买。").toString();
}
