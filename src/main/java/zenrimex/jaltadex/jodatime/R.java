package zenrimex.jaltadex.jodatime;

public final class R {}
