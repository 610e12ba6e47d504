/*
 * Bundles five strings (state, value, date, hour, consecutive) and a list of Loteria objects
 * behind getters and setters whose names drop the sb and lt prefixes. The no-argument constructor
 * leaves every field null.
 */
package co.bralevo.caribbean.objects;

import java.util.List;

public class DetailSale {

    private String sbState;
    private String sbValue;
    private String sbDate;
    private String sbHour;
    private String sbConsecutive;
    private List<Loteria> ltLotteries;


    public DetailSale() {
    }

    /**
     * Parameters run state, value, consecutive, date, hour, list, so the consecutive string is the
     * third argument even though it is declared after date and hour. The list reference is kept as
     * passed, not copied.
     */
    public DetailSale(String sbState, String sbValue, String sbConsecutive, String sbDate, String sbHour, List<Loteria> ltLotteries) {
        this.sbState = sbState;
        this.sbValue = sbValue;
        this.sbDate = sbDate;
        this.sbHour = sbHour;
        this.sbConsecutive = sbConsecutive;
        this.ltLotteries = ltLotteries;

    }

    public String getState() {
        return sbState;
    }

    public void setState(String sbState) {
        this.sbState = sbState;
    }

    public String getConsecutive() {
        return sbConsecutive;
    }

    public void setConsecutive(String sbConsecutive) {
        this.sbConsecutive = sbConsecutive;
    }

    public String getDate() {
        return sbDate;
    }

    public void setDate(String sbDate) {
        this.sbDate = sbDate;
    }

    public String getHour() {
        return sbHour;
    }

    public void setHour(String sbHour) {
        this.sbHour = sbHour;
    }

    public String getValue() {
        return sbValue;
    }

    public void setValue(String sbValue) {
        this.sbValue = sbValue;
    }

    public void setLotteries(List<Loteria> ltLotteries){
        this.ltLotteries = ltLotteries;
    }
    public List<Loteria> getLotteries(){
        return ltLotteries;
    }
}
