package cn.jpush.a.a;

public final class v extends com.google.protobuf.jpush.i
{
  private int presentFields;
  private long field1;
  private com.google.protobuf.jpush.c field2 = com.google.protobuf.jpush.c.a;
  private com.google.protobuf.jpush.c field3 = com.google.protobuf.jpush.c.a;

  v()
  {
  }

  /**
   * Reads protobuf wire tags until tag 0 (end of input) or a tag that cannot be skipped. The
   * registry is never used. Each field read also sets its bit in presentFields.
   */
  private v mergeFrom(com.google.protobuf.jpush.d input, com.google.protobuf.jpush.g registry)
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
        this.presentFields |= 0x1;
        this.field1 = input.b();
        break;
      case 18:
        this.presentFields |= 0x2;
        this.field2 = input.d();
        break;
      case 26:
        this.presentFields |= 0x4;
        this.field3 = input.d();
        break;
      default:
        // stop at the first tag that cannot be skipped
        if (!input.b(tag))
          return this;
      }
    }
  }

  static v create()
  {
    return new v();
  }

  /**
   * Copies by building a snapshot and merging it into a new builder.
   */
  private v copy()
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
    this.presentFields |= 0x1;
    this.field1 = value;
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
    this.presentFields |= 0x2;
    this.field2 = value;
    return this;
  }

  @Override
  public final com.google.protobuf.jpush.b a(com.google.protobuf.jpush.d input, com.google.protobuf.jpush.g registry)
  {
    return mergeFrom(input, registry);
  }

  /**
   * All three values are copied whatever the flags say; only the presence bits mark which ones
   * count as set. Example: presentFields = 0x5 gives bits = 0x5.
   */
  public final u_2 b()
  {
    int bits = 1;
    u_2 message = new u_2(this);
    int flags = this.presentFields;
    if ((flags & 0x1) != 1)
      bits = 0;
    message.field1 = this.field1;
    if ((flags & 0x2) == 2)
      bits |= 2;
    message.field2 = this.field2;
    if ((flags & 0x4) == 4)
      bits |= 4;
    message.field3 = this.field3;
    message.presentFields = bits;
    return message;
  }

  public final v b(com.google.protobuf.jpush.c value)
  {
    if (value == null)
      throw new NullPointerException();
    this.presentFields |= 0x4;
    this.field3 = value;
    return this;
  }

  @Override
  public final com.google.protobuf.jpush.l b(com.google.protobuf.jpush.d input, com.google.protobuf.jpush.g registry)
  {
    return mergeFrom(input, registry);
  }

  @Override
  public final com.google.protobuf.jpush.i c()
  {
    return copy();
  }

  @Override
  public final Object clone()
  {
    return copy();
  }

  @Override
  public final com.google.protobuf.jpush.b d()
  {
    return copy();
  }
}
