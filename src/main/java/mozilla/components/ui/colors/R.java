package mozilla.components.ui.colors;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int photonBlue40 = 2131100006;

    public static final int photonBlue50 = 2131100007;

    public static final int photonBlue60 = 2131100008;

    public static final int photonBlue70 = 2131100009;

    public static final int photonBlue80 = 2131100010;

    public static final int photonBlue90 = 2131100011;

    public static final int photonGreen50 = 2131100012;

    public static final int photonGreen60 = 2131100013;

    public static final int photonGreen70 = 2131100014;

    public static final int photonGreen80 = 2131100015;

    public static final int photonGreen90 = 2131100016;

    public static final int photonGrey10 = 2131100017;

    public static final int photonGrey20 = 2131100018;

    public static final int photonGrey30 = 2131100019;

    public static final int photonGrey40 = 2131100020;

    public static final int photonGrey50 = 2131100021;

    public static final int photonGrey60 = 2131100022;

    public static final int photonGrey70 = 2131100023;

    public static final int photonGrey80 = 2131100024;

    public static final int photonGrey90 = 2131100025;

    public static final int photonInk70 = 2131100026;

    public static final int photonInk80 = 2131100027;

    public static final int photonInk90 = 2131100028;

    public static final int photonMagenta50 = 2131100029;

    public static final int photonMagenta60 = 2131100030;

    public static final int photonMagenta70 = 2131100031;

    public static final int photonMagenta80 = 2131100032;

    public static final int photonMagenta90 = 2131100033;

    public static final int photonOrange50 = 2131100034;

    public static final int photonOrange60 = 2131100035;

    public static final int photonOrange70 = 2131100036;

    public static final int photonOrange80 = 2131100037;

    public static final int photonOrange90 = 2131100038;

    public static final int photonPurple50 = 2131100039;

    public static final int photonPurple60 = 2131100040;

    public static final int photonPurple70 = 2131100041;

    public static final int photonPurple80 = 2131100042;

    public static final int photonPurple90 = 2131100043;

    public static final int photonRed50 = 2131100044;

    public static final int photonRed60 = 2131100045;

    public static final int photonRed70 = 2131100046;

    public static final int photonRed80 = 2131100047;

    public static final int photonRed90 = 2131100048;

    public static final int photonTeal50 = 2131100049;

    public static final int photonTeal60 = 2131100050;

    public static final int photonTeal70 = 2131100051;

    public static final int photonTeal80 = 2131100052;

    public static final int photonTeal90 = 2131100053;

    public static final int photonWhite = 2131100054;

    public static final int photonYellow50 = 2131100055;

    public static final int photonYellow60 = 2131100056;

    public static final int photonYellow70 = 2131100057;

    public static final int photonYellow80 = 2131100058;

    public static final int photonYellow90 = 2131100059;
  }
}
