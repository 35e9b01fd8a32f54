/*
 * Checks two DatabaseHandler storage rules on the Robolectric application's database. The Detach
 * update of one Cva row must change only its online id and state, leaving every other column and
 * the other row as stored, and createAllTables must leave existing rows in place.
 * checkIfFormationNotExist must return true only when user, both dates and position all match a
 * stored training.
 */
package com.tortavan.waptraining.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tortavan.waptraining.Models.Cva;
import com.tortavan.waptraining.Models.Formation;
import com.tortavan.waptraining.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The storage rules that no screen test reaches on its own. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    /**
     * Builds a fixed Cva that differs only by beneficiary; it reads back as user 1, cva id 3,
     * revenue 45500 and second coordinate "11.26;1.51", which the Detach check compares against.
     */
    private static Cva draft(String nomBenef) {
        return new Cva(0, 0, 0, 1, 3, "DIALLO Awa", "Transformation du miel", "Production", "Bénin", "Tanguiéta",
                "Tanougou", "RBT-WAP/GIC-WAP", nomBenef, "F", "Oui", "5-3-2021", "6-3-2021", "7-3-2021", "Non",
                "img1.jpg", "img2.jpg", 10, 40, 4, 5, 1500, 52500, 2000, 7000, 45500, 0, 0, 0.5, 11.25, 1.5,
                "11.25;1.5", "11.26;1.51");
    }

    /** The send's Detach update writes only online_id and etat_data; createAllTables keeps the rows. */
    @Test
    public void cvaDetachWritesOnlyStateAndCreateAllTablesKeepsRows() {
        DatabaseHandler db = new DatabaseHandler(TestSupport.app());
        // addLocalCva returns the new row's id as a long; it is cast to int for getLocalCva and
        // the Detach constructor.
        int first = (int) db.addLocalCva(draft("SANOU Mariam"));
        int second = (int) db.addLocalCva(draft("KONE Ibrahim"));

        // As CvaFragment builds it after a send: the other ids differ from the stored ones.
        assertEquals(1, db.updateLocalCvaDetach(new Cva(second, 12, 1, 99, 77)));
        Cva sent = db.getLocalCva(second);
        assertEquals(12, sent.getOnline_id());
        assertEquals(1, sent.getEtat_data());
        assertEquals(1, sent.getUser_id());
        assertEquals(3, sent.getCva_id());
        assertEquals("KONE Ibrahim", sent.getNom_benef());
        assertEquals("Tanougou", sent.getVillage());
        assertEquals(45500, sent.getRevenu(), 0);
        assertEquals("11.26;1.51", sent.getCoord2());
        // The first row still reads 0 and 0, so the update touched only the given id.
        assertEquals(0, db.getLocalCva(first).getOnline_id());
        assertEquals(0, db.getLocalCva(first).getEtat_data());

        // Run on tables that already hold rows; the count of 2 and the unchanged order show
        // nothing was dropped or recreated.
        db.createAllTables();
        assertEquals(2, db.countCva());
        assertEquals("SANOU Mariam", db.getAllLocalCva().get(0).getNom_benef());
        assertEquals(12, db.getAllLocalCva().get(1).getOnline_id());
    }

    /** True only for a stored training with the same user, dates and position. */
    @Test
    public void checkIfFormationNotExistMatchesUserDatesAndPosition() {
        DatabaseHandler db = new DatabaseHandler(TestSupport.app());
        // The stored training has user 1, dates 5-3-2021 to 6-3-2021 and position 11.25, 1.5.
        db.addLocalFormation(new Formation(0, 1, 0, 0, "DIALLO Awa", "Formateur", "Apiculture", "5-3-2021", "6-3-2021",
                "Bénin", "Tanguiéta", "Tanougou", "Transformation du miel", "CENAGREF", "GIC Tanougou", "+22997000000",
                "Bonne", 20, 15, 8, 12, 20, "c.jpg", "e.jpg", "p.jpg", "p2.jpg", 11.25, 1.5, "0", "4", "", "", "", ""));

        assertTrue(db.checkIfFormationNotExist("1", "5-3-2021", "6-3-2021", "11.25", "1.5"));
        // Each false case changes exactly one of user, end date or longitude.
        assertFalse(db.checkIfFormationNotExist("2", "5-3-2021", "6-3-2021", "11.25", "1.5"));
        assertFalse(db.checkIfFormationNotExist("1", "5-3-2021", "7-3-2021", "11.25", "1.5"));
        assertFalse(db.checkIfFormationNotExist("1", "5-3-2021", "6-3-2021", "11.25", "1.6"));
    }
}
