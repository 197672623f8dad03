/*
 * Stores a two-byte integer column in the long-valued cache of AbstractIntegerColumn. Each setter
 * converts its argument and hands it to storeLong, readFrom caches one row from the server, and
 * writeTo sends the staged value back as a short. Rows that arrive flagged as null are cached as
 * nullValue, -32768.
 */
package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.SQLException;

class ShortColumn extends AbstractIntegerColumn {

  ShortColumn(String aName, short aType) throws SQLException {
    super(aName, aType);
    nullValue = -32768L;
    fixedLength = 2;
  }

  @Override
  int getType() {
    return ADSStmt.ADS_SHORTINT;
  }

  @Override
  void setByte(byte b) throws SQLException {
    storeLong(b);
  }

  @Override
  void setFloat(float f) throws SQLException {
    storeLong(Column.toLong(f));
  }

  @Override
  void readFrom(ServerRequest sr) throws SQLException {
    checkCacheSpace();
    // A nonzero flag byte means a null row, and no short is read for it.
    if (sr.readByte() != 0) {
      values[rowCount] = nullValue;
    } else {
      values[rowCount] = sr.readShort();
    }
    rowCount++;
  }

  @Override
  void setShort(short s) throws SQLException {
    storeLong(s);
  }

  @Override
  int getPrecision() {
    return 5;
  }

  @Override
  void setString(String s) throws SQLException {
    storeLong(Column.toLong(s));
  }

  @Override
  void setDouble(double d) throws SQLException {
    storeLong(Column.toLong(d));
  }

  @Override
  void setLong(long l) throws SQLException {
    storeLong(Column.toInt(l));
  }

  @Override
  Object getObject(int rowNumber) throws SQLException {
    // Returns an Integer rather than a Short, built from the cached long.
    return isNull(rowNumber) ? null : new Integer(Column.toInt(getRawLong(rowNumber)));
  }

  @Override
  int getDisplaySize() {
    return 6;
  }

  @Override
  void setInt(int i) throws SQLException {
    storeLong(Column.toInt(i));
  }

  @Override
  protected void writeTo(ServerRequest r) throws SQLException {
    // An insert writes staged slot 0 and an update writes slot 1; the cast keeps only the low 16
    // bits.
    r.writeShort((short) (isInsert ? staged[0] : staged[1]));
  }

    @Override
    void setBigDecimal(BigDecimal x) throws SQLException {
        storeLong(Column.toLong(x));
    }
}
