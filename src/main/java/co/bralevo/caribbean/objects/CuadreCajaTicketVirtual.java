/*
 * Holds four string slots, tvDetalleCuadreCaja1 through tvDetalleCuadreCaja4, each with its own
 * getter and setter that pass the value through unchanged. The class enforces no order or link
 * between the slots: any slot can be set alone, and a slot that was never set returns null.
 */
package co.bralevo.caribbean.objects;

public class CuadreCajaTicketVirtual {

    /**
     * Fields are private, so the numbered accessors are the only way in.
     */
    private String tvDetalleCuadreCaja1;
    private String tvDetalleCuadreCaja2;
    private String tvDetalleCuadreCaja3;
    private String tvDetalleCuadreCaja4;

    public CuadreCajaTicketVirtual() {
    }

    public String getTvDetalleCuadreCaja1() {
        return tvDetalleCuadreCaja1;
    }

    public void setTvDetalleCuadreCaja1(String tvDetalleCuadreCaja1) {
        this.tvDetalleCuadreCaja1 = tvDetalleCuadreCaja1;
    }

    public String getTvDetalleCuadreCaja2() {
        return tvDetalleCuadreCaja2;
    }

    public void setTvDetalleCuadreCaja2(String tvDetalleCuadreCaja2) {
        this.tvDetalleCuadreCaja2 = tvDetalleCuadreCaja2;
    }

    public String getTvDetalleCuadreCaja3() {
        return tvDetalleCuadreCaja3;
    }

    public void setTvDetalleCuadreCaja3(String tvDetalleCuadreCaja3) {
        this.tvDetalleCuadreCaja3 = tvDetalleCuadreCaja3;
    }

    public String getTvDetalleCuadreCaja4() {
        return tvDetalleCuadreCaja4;
    }

    public void setTvDetalleCuadreCaja4(String tvDetalleCuadreCaja4) {
        this.tvDetalleCuadreCaja4 = tvDetalleCuadreCaja4;
    }
}
