/*
 * Keeps a permission level and an expiration date for one user permission. Each public method
 * passes its own name plus "Impl", the parameter types and the arguments to the inherited invoke;
 * the Impl method logs the call and then reads or writes the matching field, so values set through
 * a setter come back unchanged from the getter.
 */
package vba.office;

import java.util.Date;

import vba.word.Application;

/**
 * UserPermission.java
 */
public class UserPermission extends OfficeBaseImpl {

    /**
     * The class id.
     */
    private static final short clsid = 10086;

    /**
     * Stays 0 until setPermission runs; expirationDate stays null until setExpirationDate runs.
     */
    private int permission;
    private Date expirationDate;

    /**
     * create
     * @param parent The parent object.
     */
    public UserPermission(Application app, Object parent) {
        super(app, parent);
    }

    /**
     * 设置在以后日期权限将被删除。
     * @param ToDate 设置权限到期时间。
     */
    public void setExpirationDate(Object ToDate) {
        // invoke looks the target up by name and a single Object parameter, so the Impl signature
        // must keep exactly that type.
        invoke(this,"setExpirationDateImpl",new Class[]{Object.class},new Object[]{ToDate});
    }
    public void setExpirationDateImpl(Object ToDate) {
        writeLog("UserPermission::setExpirationDate(" + ToDate + ")");
        // The cast throws ClassCastException for any non-Date argument, while null is stored as
        // null.
        this.expirationDate = (Date)ToDate;
    }

    /**
     * 返回权限到期时间。
     * @return 到期时间。
     */
    public Object getExpirationDate() {
        return invoke(this,"getExpirationDateImpl",null ,null);
    }
    public Object getExpirationDateImpl() {
        writeLog("UserPermission::getExpirationDate");
        return this.expirationDate;
    }

    /**
     * 设置此权限的权限级别。
     * @param Permission 此权限的权限级别。
     */
    public void setPermission(int Permission) {
        invoke(this,"setPermissionImpl",new Class[]{int.class},new Object[]{Permission});
    }
    public void setPermissionImpl(int Permission) {
        writeLog("UserPermission::setPermission(" + Permission + ")");
        this.permission = Permission;
    }

    /**
     * 返回此权限的权限级别。
     * @return 此权限的权限级别。
     */
    public int getPermission() {
        // If invoke returns null, unboxing to int throws NullPointerException.
        return (Integer)invoke(this,"getPermissionImpl",null ,null);
    }
    public int getPermissionImpl() {
        writeLog("UserPermission::getPermission");
        return this.permission;
    }

    /**
     * 返回权限的用户 ID。
     * @return 权限的用户 ID。
     */
    public String getUserId() {
        return (String)invoke(this,"getUserIdImpl",null ,null);
    }
    public String getUserIdImpl() {
        writeLog("UserPermission::getUserId");
        return null;
    }

    /**
     * 修订或批注的权限将从文档中删除。
     */
    public void remove() {
        invoke(this,"removeImpl",null ,null);
    }
    public void removeImpl() {
        writeLog("UserPermission::remove");
    }
}
