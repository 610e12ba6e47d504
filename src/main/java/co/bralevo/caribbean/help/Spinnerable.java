package co.bralevo.caribbean.help;

/**
 * getCode returns a boxed Integer; compare codes with equals, not ==.
 */
public interface Spinnerable {

    /**
     * RETORNA EL TEXTO QUE SE QUIERE MOSTRAR EN EL SPINNER
     */
    String getDisplayValue();

    /**
     * RETORNA EL CODIGO DEL OBJ
     */
    Integer getCode();
}
