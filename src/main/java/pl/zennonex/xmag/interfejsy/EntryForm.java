package pl.zennonex.xmag.interfejsy;

//odpowiedzialny za przenoszenie wartosci z widokow do jakiegos dataobject i z Dataobject do view
public interface EntryForm {
    /**
     * Moves data between the form's views and its data object, in both directions.
     */
    void writeDataToView();
    void readDataFromView();
    /**
     * Validation is split into two steps: view input and data object state.
     */
    boolean verifyViewFields();
    boolean verifyDataObjectFields();
}
