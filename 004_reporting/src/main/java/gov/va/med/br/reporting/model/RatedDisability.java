/*
 * Holds one disability entry: its description, an int percentage and a connected string, all set
 * by the single constructor and replaceable later through setters; percent is not range-checked,
 * so any int, negative included, is stored.
 */
package gov.va.med.br.reporting.model;

public class RatedDisability {
    private String disability;
    private int percent;
    private String connected;

    public RatedDisability(String disability, int percent, String connected) {
        this.disability = disability;
        this.percent = percent;
        this.connected = connected;
    }

    public String getDisability() {
        return disability;
    }

    public void setDisability(String disability) {
        this.disability = disability;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getConnected() {
        return connected;
    }

    public void setConnected(String connected) {
        this.connected = connected;
    }
}
