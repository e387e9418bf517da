/*
 * Lists the selectable tax rates, each a display name with a percentage, and formats them for the
 * spinner and for labels, printing whole rates without decimals.
 */
package quavovel.calculadoradeiva.modelo;

import java.util.ArrayList;
import java.util.List;

public enum TipoIvaEnum {
    GENERAL("General", 21.0),
    REDUCIDO("Reducido", 10.0),
    SUPERREDUCIDO("Superreducido", 4.0),
    IGIC_General("IGIC General", 6.5);

    String nombre;
    double porcentaje;

    public String getNombre() {
        return nombre;
    }

    public double getPorcentaje() {
        return porcentaje;
    }

    TipoIvaEnum(String nombre, double porcentaje) {
        this.nombre = nombre;
        this.porcentaje = porcentaje;
    }

    public String getPorcentajeString() {
        // 21.0 prints as "21 %", while 6.5 prints as "6.5 %".
        return getPorcentaje() % 1 == 0
                ? String.format("%.0f", getPorcentaje()) + " %"
                : getPorcentaje() + " %";
    }

    @Override
    public String toString() {
        return getNombre() + " " + getPorcentajeString();
    }


    /**
     * An instance method that still walks every constant of the enum, so any constant returns the
     * same list.
     */
    public List<String> getAllValues() {
        List<String> allValues = new ArrayList<String>();

        for (TipoIvaEnum tipoIva : this.getDeclaringClass().getEnumConstants()) {
            allValues.add(tipoIva.toString());
        }

        return allValues;
    }
}
