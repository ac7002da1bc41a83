/*
 * Checks, under Robolectric, that three preference-backed repositories keep what they are given.
 * Each value is written through the class's shared instance and then read through a second
 * instance built by reflection over the same application Context, so the reads never go through
 * the object that was written to.
 */
package via.rider.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.List;

import via.rider.frontend.entity.legal.agreement.AgreementItem;

@RunWith(RobolectricTestRunner.class)
public class RepositoriesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // What is set is read back, also through a fresh instance over the same preferences.
    @Test
    public void valuesSurviveAFreshInstance() throws Exception {
        NotesRepository notes = NotesRepository.getInstance(context);
        notes.setPickupNotes("gate 4");
        notes.setDropoffNotes("blue door");
        // Setting the pickup notes back to null must clear them: the fresh instance reads null,
        // not "gate 4".
        notes.setPickupNotes(null);
        NotesRepository freshNotes = fresh(NotesRepository.class);
        assertNull(freshNotes.getPickupNotes());
        assertEquals("blue door", freshNotes.getDropoffNotes());

        TicketToggleSharedPrefs toggle = TicketToggleSharedPrefs.getInstance(context);
        assertFalse(toggle.isChecked());
        toggle.setChecked(true);
        assertTrue(fresh(TicketToggleSharedPrefs.class).isChecked());

        // Before anything is stored the agreements list is empty, not null, since isEmpty is
        // called on it directly.
        assertTrue(fresh(AgreementsSharedPrefs.class).getAgreementsData().isEmpty());
        // Gson builds the item from empty JSON, so the test sets none of its fields.
        AgreementItem item = new Gson().fromJson("{}", AgreementItem.class);
        AgreementsSharedPrefs.getInstance(context).setAgreementsData(Collections.singletonList(item));
        List<AgreementItem> stored = fresh(AgreementsSharedPrefs.class).getAgreementsData();
        assertEquals(1, stored.size());
        // The class is checked as well as the size, because elements read back as another type
        // would still give a size of 1.
        assertEquals(AgreementItem.class, stored.get(0).getClass());
    }

    /**
     * Calls the Context constructor directly instead of getInstance, so each call makes a new
     * object; setAccessible lets this work when that constructor is private.
     */
    private <T> T fresh(Class<T> type) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        return constructor.newInstance(context);
    }
}
