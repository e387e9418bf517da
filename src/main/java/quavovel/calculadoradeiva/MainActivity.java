/*
 * Keeps three linked amount fields (importe_bruto, the amount before tax; importe_iva;
 * importe_total) in step for the tax rate chosen in a spinner, and also loads a banner ad and
 * offers a share menu entry. Typing in importe_bruto computes tax and total, typing in
 * importe_total works back to importe_bruto and tax, and changing the rate recomputes from
 * importe_bruto. Each text watcher acts only while its own field has focus, so the setText calls
 * it makes on the other fields do not start another calculation. Amounts are BigDecimal, read by
 * leerImporte and worked out with the selected rate by calcularIva and deTotalABruto.
 */
package quavovel.calculadoradeiva;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import quavovel.calculadoradeiva.modelo.TipoIvaEnum;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MainActivity extends AppCompatActivity {

    /**
     * Read by every calculation and by the share text; casting its selected item to TipoIvaEnum
     * holds because onCreate fills it only with TipoIvaEnum values.
     */
    Spinner tipoIva;
    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The completion listener is empty, so the ad request below is issued right away rather
        // than after initialization reports back.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        EditText importeBruto = findViewById(R.id.importe_bruto);
        EditText importeTotal = findViewById(R.id.importe_total);

        // Passes false so the recalculation runs only while the user types here, not when
        // updateValuesFromTotal writes this field.
        importeBruto.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                updateValuesFromBruto(false);
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}
        });

        importeTotal.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                updateValuesFromTotal();
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}
        });

        ArrayAdapter<TipoIvaEnum> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, TipoIvaEnum.values());

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        tipoIva = findViewById(R.id.tipo_iva);
        tipoIva.setAdapter(dataAdapter);

        tipoIva.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Forced, because focus is on the spinner rather than the importe_bruto field;
                // with that field empty, tax and total become 0.
                updateValuesFromBruto(true);

                ((EditText) findViewById(R.id.importe_iva_label)).setText("IVA " + ((TipoIvaEnum) tipoIva.getSelectedItem()).getPorcentajeString());
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    private void updateValuesFromBruto(boolean forzar) {
        if (findViewById(R.id.importe_bruto).isFocused() || forzar) {
            String importeBrutoStr = ((EditText) findViewById(R.id.importe_bruto)).getText().toString();

            // Only a truly empty field shows 0 this way; other non-numeric text such as a lone "."
            // goes through leerImporte as zero.
            if (importeBrutoStr.isEmpty()) {
                ((EditText) findViewById(R.id.importe_iva)).setText("0");
                ((EditText) findViewById(R.id.importe_total)).setText("0");
            } else {
                BigDecimal importeBruto = leerImporte(importeBrutoStr);
                // For 100 at 21 %, calcularIva returns 21.00, so the total shows 121.00.
                BigDecimal iva = calcularIva(importeBruto);

                ((EditText) findViewById(R.id.importe_iva)).setText(atLeastTwoDecimalPlaces(iva.toString()));
                ((EditText) findViewById(R.id.importe_total)).setText(atLeastTwoDecimalPlaces(importeBruto.add(iva).toString()));
            }
        }
    }

    private void updateValuesFromTotal() {
        if (findViewById(R.id.importe_total).isFocused()) {
            String importeTotalStr = ((EditText) findViewById(R.id.importe_total)).getText().toString();

            if (importeTotalStr.isEmpty()) {
                ((EditText) findViewById(R.id.importe_bruto)).setText("0");
                ((EditText) findViewById(R.id.importe_iva)).setText("0");
            } else {
                BigDecimal total = leerImporte(importeTotalStr);
                // Results skip atLeastTwoDecimalPlaces: total 121 at 21 % shows 100.0000 and
                // 21.0000, and the tax is taken as the remainder, so both always add up to the
                // typed total.
                BigDecimal bruto = deTotalABruto(total);

                ((EditText) findViewById(R.id.importe_bruto)).setText(bruto.toString());
                ((EditText) findViewById(R.id.importe_iva)).setText(total.subtract(bruto).toString());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Consumes the share item; any other item goes to the default handling.
            case R.id.menu_item_share:
                shareIt();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }


    private void shareIt() {
        //sharing implementation here
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Amounts are the fields' current text as shown, the rate comes from the spinner, and the
        // link is a string resource.
        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("Total:  %s € (%s € + %s IVA) - Calculado con: %s",
                ((EditText) findViewById(R.id.importe_total)).getText().toString(),
                ((EditText) findViewById(R.id.importe_bruto)).getText().toString(),
                ((TipoIvaEnum) tipoIva.getSelectedItem()).getPorcentajeString(),
                getString(R.string.google_play_url)));
        startActivity(Intent.createChooser(shareIntent, "Compartir con"));
    }

    private BigDecimal calcularIva(BigDecimal importeBruto) {
        // Dividing by 100 always gives a finite decimal, so the exact divide cannot throw;
        // stripTrailingZeros turns the divisor into 1E+2, which adds two to the result's scale, so
        // 100 × 21 gives 21.00 rather than 21.
        return importeBruto
                .multiply(new BigDecimal(((TipoIvaEnum) tipoIva.getSelectedItem()).getPorcentaje()))
                .divide(new BigDecimal(100).stripTrailingZeros());
    }

    private BigDecimal deTotalABruto(BigDecimal importeTotal) {
        // Computes total ÷ (rate + 100), floored to 6 decimals, then × 100: total 10 at 21 % gives
        // 0.082644, then 8.2644, so the computed importe_bruto is never above the exact value.
        return importeTotal
                .divide(new BigDecimal(((TipoIvaEnum) tipoIva.getSelectedItem()).getPorcentaje()).add(new BigDecimal(100)), 6, RoundingMode.FLOOR) // con 6 decimales devuelve el bruto con céntimos
                .multiply(new BigDecimal(100).stripTrailingZeros());
    }

    /**
     * Reads a comma as the decimal point. A lone "." or "-" is no number yet, so it counts as zero,
     * like an empty field.
     */
    private BigDecimal leerImporte(String importe) {
        try {
            return new BigDecimal(importe.replace(',', '.'));
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Pads a single decimal digit with one zero, so "2.5" becomes "2.50"; values with no decimals
     * or with two or more come back unchanged.
     */
    private String atLeastTwoDecimalPlaces(String val) {
        String[] byPuntoSplit = val.split("\\.");
        String[] byComaSplit = val.split(",");

        if (byPuntoSplit.length > 1 && byPuntoSplit[1].length() < 2) {
            return val + "0";
        } else if (byComaSplit.length > 1 && byComaSplit[1].length() < 2) {
            return val + "0";
        }

        return val;
    }

    /**
     * Has the public void(View) shape of a layout onClick handler; if importe_total has focus,
     * clearing it last fires its watcher, which writes "0" back into the other two fields.
     */
    public void clear(View ignored) {
        ((EditText) findViewById(R.id.importe_bruto)).setText("");
        ((EditText) findViewById(R.id.importe_iva)).setText("");
        ((EditText) findViewById(R.id.importe_total)).setText("");
    }
}
