/*
 * Holds a QR code content string plus seven business-card fields, all starting as empty strings.
 * The dialog uses this type for both its card and WiFi data. The fields are reached through named
 * accessors and also by index 0 to 7 in the order text, name, title, company, phone, email,
 * address, website. getValues, setValue and getValue share that order, and equals compares all
 * eight fields.
 */
package app.dialog.tabs;

/**
 * Holds the eight text fields of a business card or WiFi QR code.
 *
 */
public class QrContent {

    private String text;
    private String name;// Name
    private String title;// title
    private String company;// company

    private String phone;// phone
    private String email;// Mailbox

    private String address;// address
    private String website;// website

    /**
     * Starting every field as an empty string lets equals call equals on each field without a null
     * check, as long as no setter is given null.
     */
    public QrContent() {
        reset();
    }

    /**
     * reset
     */
    private void reset() {
        text = "";
        name = "";
        title = "";
        company = "";
        phone = "";
        email = "";
        address = "";
        website = "";
    }

    /**
     * Sets the content
     *
     * @param text QR code content
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the content
     *
     * @return String, content
     */
    public String getText() {
        return text;
    }

    // The get and set methods of each property
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompany() {
        return company;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getWebsite() {
        return website;
    }

    /**
     * Returns the content of each property
     *
     * @return string [] array with the eight values
     */
    public String[] getValues() {
        // The array follows the index order of setValue and getValue, so element i equals
        // getValue(i).
        return new String[]{text, name, title, company, phone, email, address,
                website};
    }

    @Override
    public Object clone() {
        try {
            return (QrContent) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    /**
     * Set the values for each property
     */
    public void setValue(int index, String data) {
        // A null value is ignored and the field keeps its old value. Indexes outside 0 to 7 change
        // nothing either. Example: setValue(4, x) stores x as the phone.
        if (data == null)
            return;
        switch (index) {
            case 0:
                setText(data);
                break;
            case 1:
                setName(data);
                break;
            case 2:
                setTitle(data);
                break;
            case 3:
                setCompany(data);
                break;
            case 4:
                setPhone(data);
                break;
            case 5:
                setEmail(data);
                break;
            case 6:
                setAddress(data);
                break;
            case 7:
                setWebsite(data);
                break;
        }
    }

    /**
     * Get the values for each property
     */
    public String getValue(int index) {
        switch (index) {
            case 0:
                return getText();
            case 1:
                return getName();
            case 2:
                return getTitle();
            case 3:
                return getCompany();
            case 4:
                return getPhone();
            case 5:
                return getEmail();
            case 6:
                return getAddress();
            case 7:
                return getWebsite();
        }
        // Indexes outside 0 to 7 yield an empty string rather than null.
        return "";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Any object that is not a QrContent is unequal. Two instances are equal only when all
        // eight fields match as strings.
        if (obj instanceof QrContent) {
            QrContent ff = (QrContent) obj;
            if (ff.text.equals(this.text) && ff.name.equals(this.name) && ff.title.equals(this.title) &&
                    ff.company.equals(this.company) && ff.phone.equals(this.phone) && ff.email.equals(this.email)
                    && ff.address.equals(this.address) && ff.website.equals(this.website)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
