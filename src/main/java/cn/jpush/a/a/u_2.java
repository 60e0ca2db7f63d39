package cn.jpush.a.a;

/**
 * The message that builder v makes: field 1 an int64, fields 2 and 3 bytes, all optional. Bits
 * 0x1, 0x2 and 0x4 of b tell which fields were set.
 */
public final class u_2
{
  private static final u_2 DEFAULT = new u_2();

  int b;
  long c_3;
  com.google.protobuf.jpush.c d = com.google.protobuf.jpush.c.a;
  com.google.protobuf.jpush.c e_2 = com.google.protobuf.jpush.c.a;

  private u_2()
  {
  }

  u_2(v builder, byte unused)
  {
  }

  /** The default instance: no field set. */
  public static u_2 a()
  {
    return DEFAULT;
  }

  public final boolean b()
  {
    return (this.b & 0x1) == 0x1;
  }

  public final long d()
  {
    return this.c_3;
  }

  public final boolean e()
  {
    return (this.b & 0x2) == 0x2;
  }

  public final com.google.protobuf.jpush.c f()
  {
    return this.d;
  }

  public final boolean g()
  {
    return (this.b & 0x4) == 0x4;
  }

  public final com.google.protobuf.jpush.c h()
  {
    return this.e_2;
  }

  /** Every field is optional, so a message is always initialised. */
  public final boolean i()
  {
    return true;
  }
}
