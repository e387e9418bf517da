/*
 * Robolectric tests that drive MainActivity's VAT calculator only through its views. Each test
 * gets a freshly set-up activity, types into amount fields with focus as a user would, and reads
 * the results back from the other fields. They check the rate list, net-to-total and total-to-net
 * conversion, rate changes, sharing through a chooser, clearing, empty input, and that a field set
 * without focus triggers no recomputation.
 */
package quavovel.calculadoradeiva;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted to the main looper during setup, so the views hold their initial state
        // before any test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** Types into a field the way a user does: it gets the focus first. */
    private void type(int id, String value) {
        EditText field = activity.findViewById(id);
        // Focus comes first because, as the last test shows, a field changed without focus drives
        // no recomputation.
        field.requestFocus();
        field.setText(value);
    }

    @Test
    public void startListsTheFourRatesAndLabelsTheFirst() {
        Spinner tipoIva = activity.findViewById(R.id.tipo_iva);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tipoIva.getCount(); i++) {
            shown.add(tipoIva.getItemAtPosition(i).toString());
        }

        assertEquals(Arrays.asList("General 21 %", "Reducido 10 %", "Superreducido 4 %", "IGIC General 6.5 %"), shown);
        assertEquals("IVA 21 %", text(R.id.importe_iva_label));
    }

    @Test
    public void netAmountGivesVatAndTotal() {
        type(R.id.importe_bruto, "10");

        // 10 at the 21 % default rate gives 10 × 0.21 = 2.10 VAT and 12.10 total, shown with two
        // decimals.
        assertEquals("2.10", text(R.id.importe_iva));
        assertEquals("12.10", text(R.id.importe_total));

        // A comma is accepted as the decimal separator, and 12.5 × 0.21 = 2.625 keeps its third
        // decimal.
        type(R.id.importe_bruto, "12,5");
        assertEquals("2.625", text(R.id.importe_iva));
        assertEquals("15.125", text(R.id.importe_total));

        // A lone separator counts as zero.
        type(R.id.importe_bruto, ".");
        assertEquals("0.00", text(R.id.importe_total));
    }

    @Test
    public void totalGivesNetAmountAndVat() {
        type(R.id.importe_total, "10");

        // 10 / 1.21 = 8.26446… is shown with four decimals, and the VAT is the remainder, 10 −
        // 8.2644 = 1.7356.
        assertEquals("8.2644", text(R.id.importe_bruto));
        assertEquals("1.7356", text(R.id.importe_iva));

        type(R.id.importe_total, "10,5");
        // 10.5 / 1.21 = 8.67768… shows as 8.6776, so digits past the fourth are dropped rather
        // than rounded.
        assertEquals("8.6776", text(R.id.importe_bruto));
        assertEquals("1.8224", text(R.id.importe_iva));

        type(R.id.importe_total, ".");
        assertEquals("0.0000", text(R.id.importe_bruto));
    }

    @Test
    public void changingTheRateRecomputesFromTheNetAmount() {
        type(R.id.importe_bruto, "100");
        ((Spinner) activity.findViewById(R.id.tipo_iva)).setSelection(1);
        // Lets the spinner's selection callback run before the fields are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The typed net amount stays as entered, while VAT and total follow the new 10 % rate.
        assertEquals("100", text(R.id.importe_bruto));
        assertEquals("10.00", text(R.id.importe_iva));
        assertEquals("110.00", text(R.id.importe_total));
        assertEquals("IVA 10 %", text(R.id.importe_iva_label));
    }

    @Test
    public void shareItemSendsTheResultThroughAChooser() {
        type(R.id.importe_bruto, "10");
        Toolbar actionBar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        // Fires the share item through the app bar's menu directly, without opening an overflow.
        actionBar.getMenu().performIdentifierAction(R.id.menu_item_share, 0);

        // Robolectric records the started intent instead of launching it, so the chooser can be
        // inspected.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Compartir con", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text combines the total, the net amount and the rate.
        assertEquals("Total:  12.10 € (10 € + 21 % IVA) - Calculado con: "
                        + "https://play.google.com/store/apps/details?id=quavovel.calculadoradeiva",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void clearButtonEmptiesTheAmounts() {
        type(R.id.importe_bruto, "10");
        ArrayList<View> found = new ArrayList<>();
        // The clear button is found by its visible label, and the first match is clicked.
        activity.getWindow().getDecorView().findViewsWithText(found, "Borrar", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();

        assertEquals("", text(R.id.importe_bruto));
        assertEquals("", text(R.id.importe_iva));
        assertEquals("", text(R.id.importe_total));
    }

    @Test
    public void anEmptiedAmountShowsZeroInTheOtherTwo() {
        type(R.id.importe_bruto, "10");
        type(R.id.importe_bruto, "");
        // Emptying the focused field writes a plain "0", not "0.00", into the other two.
        assertEquals("0", text(R.id.importe_iva));
        assertEquals("0", text(R.id.importe_total));

        type(R.id.importe_total, "10");
        type(R.id.importe_total, "");
        assertEquals("0", text(R.id.importe_bruto));
        assertEquals("0", text(R.id.importe_iva));
    }

    @Test
    public void aFieldWithoutFocusDrivesNothing() {
        // Focus stays on the VAT field, so setting the net amount next changes nothing.
        type(R.id.importe_iva, "5");
        ((EditText) activity.findViewById(R.id.importe_bruto)).setText("10");
        assertEquals("5", text(R.id.importe_iva));
        assertEquals("0", text(R.id.importe_total));

        ((EditText) activity.findViewById(R.id.importe_total)).setText("50");
        assertEquals("10", text(R.id.importe_bruto));
        assertEquals("5", text(R.id.importe_iva));
    }
}
