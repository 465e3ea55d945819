package unnamed;

/** One country of raw/country_codes: its ISO code (e.g. "GB"), its name and its dial code ("+44"). */
public class CountryCode {
    private String code;
    private String name;
    private String dialCode;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDialCode() {
        return dialCode;
    }

    public void setDialCode(String dialCode) {
        this.dialCode = dialCode;
    }
}
