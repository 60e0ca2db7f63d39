package cn.jpush.a.a;

public final class v extends com.google.protobuf.jpush.i
{
  private int a;
  private long b;
  private com.google.protobuf.jpush.c c_3 = com.google.protobuf.jpush.c.a;
  private com.google.protobuf.jpush.c d = com.google.protobuf.jpush.c.a;

  v()
  {
  }

  /**
   * Reads protobuf wire tags until tag 0 (end of input) or a tag that cannot be skipped. The
   * registry is never used. Each field read also sets its bit in a.
   */
  private v c(com.google.protobuf.jpush.d input, com.google.protobuf.jpush.g registry)
  {
    while (true)
    {
      int tag = input.a();
      switch (tag)
      {
      case 0:
        return this;
      // Tag 8 is field 1 as a varint (1 << 3 | 0). Tags 18 and 26 are fields 2 and 3,
      // length-delimited.
      case 8:
        this.a = (0x1 | this.a);
        this.b = input.b();
        break;
      case 18:
        this.a = (0x2 | this.a);
        this.c_3 = input.d();
        break;
      case 26:
        this.a = (0x4 | this.a);
        this.d = input.d();
        break;
      default:
        // stop at the first tag that cannot be skipped
        if (!input.b(tag))
          return this;
      }
    }
  }

  static v access$5200()
  {
    return new v();
  }

  /**
   * Copies by building a snapshot and merging it into a new builder.
   */
  private v f()
  {
    return new v().a(b());
  }

  public final u_2 a()
  {
    u_2 message = b();
    if (!message.i())
      throw new com.google.protobuf.jpush.m();
    return message;
  }

  public final v a(long value)
  {
    this.a = (0x1 | this.a);
    this.b = value;
    return this;
  }

  public final v a(u_2 message)
  {
    // Merging the instance that u_2.a() returns changes nothing.
    if (message != u_2.a())
    {
      if (message.b())
        a(message.d());
      if (message.e())
        a(message.f());
      if (message.g())
        b(message.h());
    }
    return this;
  }

  public final v a(com.google.protobuf.jpush.c value)
  {
    if (value == null)
      throw new NullPointerException();
    this.a = (0x2 | this.a);
    this.c_3 = value;
    return this;
  }

  @Override
  public final com.google.protobuf.jpush.b a(com.google.protobuf.jpush.d input, com.google.protobuf.jpush.g registry)
  {
    return c(input, registry);
  }

  /**
   * All three values are copied whatever the flags say; only the presence bits mark which ones
   * count as set. Example: a = 0x5 gives bits = 0x5.
   */
  public final u_2 b()
  {
    int bits = 1;
    u_2 message = new u_2(this, (byte)0);
    int flags = this.a;
    if ((flags & 0x1) != 1)
      bits = 0;
    message.c_3 = this.b;
    if ((flags & 0x2) == 2)
      bits |= 2;
    message.d = this.c_3;
    if ((flags & 0x4) == 4)
      bits |= 4;
    message.e_2 = this.d;
    message.b = bits;
    return message;
  }

  public final v b(com.google.protobuf.jpush.c value)
  {
    if (value == null)
      throw new NullPointerException();
    this.a = (0x4 | this.a);
    this.d = value;
    return this;
  }

  @Override
  public final com.google.protobuf.jpush.l b(com.google.protobuf.jpush.d input, com.google.protobuf.jpush.g registry)
  {
    return c(input, registry);
  }

  @Override
  public final com.google.protobuf.jpush.i c()
  {
    return f();
  }

  @Override
  public final Object clone()
  {
    return f();
  }

  @Override
  public final com.google.protobuf.jpush.b d()
  {
    return f();
  }
}
