/*
 * Read-only accessors over three package-visible fields. Each has-method tests one bit of
 * presentFields, and the matching getter returns the stored value whether or not that bit is set,
 * so check the has-method first.
 */
package cn.jpush.a.a;

/**
 * The message that builder v makes: field 1 an int64, fields 2 and 3 bytes, all optional. Bits
 * 0x1, 0x2 and 0x4 of presentFields tell which fields were set.
 */
public final class u_2
{
  /**
   * Returned by a(). Its presentFields stays 0, so b(), e() and g() all answer false.
   */
  private static final u_2 DEFAULT = new u_2();

  int presentFields;
  long field1;
  com.google.protobuf.jpush.c field2 = com.google.protobuf.jpush.c.a;
  com.google.protobuf.jpush.c field3 = com.google.protobuf.jpush.c.a;

  private u_2()
  {
  }

  u_2(v builder)
  {
  }

  /** The default instance: no field set. */
  public static u_2 a()
  {
    return DEFAULT;
  }

  public final boolean b()
  {
    // For example, presentFields 0x5 makes b() and g() true and e() false.
    return (this.presentFields & 0x1) == 0x1;
  }

  public final long d()
  {
    // An unset field1 reads as the long default, 0.
    return this.field1;
  }

  public final boolean e()
  {
    return (this.presentFields & 0x2) == 0x2;
  }

  public final com.google.protobuf.jpush.c f()
  {
    return this.field2;
  }

  public final boolean g()
  {
    return (this.presentFields & 0x4) == 0x4;
  }

  public final com.google.protobuf.jpush.c h()
  {
    return this.field3;
  }

  /** Every field is optional, so a message is always initialised. */
  public final boolean i()
  {
    return true;
  }
}
