/*
 * Decodes one-dimensional UPC/EAN barcodes by trying a list of sub-readers built once from the
 * POSSIBLE_FORMATS hint. decodeRow computes the row's start-guard data once, hands it to each
 * reader in order, and returns the first success; an EAN-13 result with a leading 0 is reported as
 * UPC-A when the hints allow it.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import com.google.zxing.common.BitArray;

/**
 * 多格式 UPC 和 EAN 条码解码器
 * <p>
 * 该类能够识别以下格式的条码：
 * <ul>
 *   <li>UPC-A</li>
 *   <li>UPC-E</li>
 *   <li>EAN-13</li>
 *   <li>EAN-8</li>
 * </ul>
 * 
 * @see UpcAReader
 * @see UpcEReader
 * @see Ean13Reader
 * @see Ean8Reader
 */
public final class MultiFormatUpcEanReader extends OneDimensionalReader {

  // 可用的UPC/EAN读取器数组
  public final UpcEanReader[] readers;

  /**
   * 构造函数
   *
   * @param hints 解码提示，用于指定需要识别的条码格式
   */
  public MultiFormatUpcEanReader(Map hints) {
    // 从解码提示中获取可能的条码格式
    Collection<BarcodeFormat> possibleFormats =
        hints == null ? null : (Collection<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);
    Collection<UpcEanReader> readers = new ArrayList<>();
    if (possibleFormats != null) {
      // 根据提示添加对应的读取器
      if (possibleFormats.contains(BarcodeFormat.EAN_13)) {
        // EAN-13 takes precedence over UPC-A because UPC-A results are produced from EAN-13 ones
        // in decodeRow.
        readers.add(new Ean13Reader());
      } else if (possibleFormats.contains(BarcodeFormat.UPC_A)) {
        readers.add(new UpcAReader());
      }
      if (possibleFormats.contains(BarcodeFormat.EAN_8)) {
        readers.add(new Ean8Reader());
      }
      if (possibleFormats.contains(BarcodeFormat.UPC_E)) {
        readers.add(new UpcEReader());
      }
    }
    // 如果没有指定格式或指定的格式都没有添加，则添加默认读取器
    if (readers.isEmpty()) {
      // Also reached when the hints name only non-UPC/EAN formats, for example only QR_CODE, which
      // leaves the list empty.
      readers.add(new Ean13Reader());
      // UPC-A 由 EAN-13 结果转换得到，所以不单独添加
      readers.add(new Ean8Reader());
      readers.add(new UpcEReader());
    }
    // This order is the try order in decodeRow, so EAN-13 is attempted before EAN-8 and UPC-E.
    this.readers = readers.toArray(EMPTY_READERS);
  }

  /**
   * 解码一行条码数据
   * 
   * @param rowNumber 行号
   * @param row       条码数据行
   * @param hints     解码提示
   * @return 解码结果
   * @throws NotFoundException 如果未找到有效的条码
   */
  @Override
  public Result decodeRow(int rowNumber,
                          BitArray row,
                          Map hints) throws NotFoundException {

    // 预先计算一次，供所有读取器共用
    int[] startGuardPattern = UpcEanReader.rowCounters(row);

    // 尝试使用所有可用的读取器解码
    for (UpcEanReader reader : readers) {
      Result result;
      try {
        result = reader.decodeRow(rowNumber, row, startGuardPattern, hints);
      } catch (ReaderException ignored) {
        // A reader that fails is skipped and the next one retries the same row.
        continue;
      }

      // 如果是 EAN-13 但前导码为零，可视为 UPC-A
      boolean ean13MayBeUPCA =
          result.getBarcodeFormat() == BarcodeFormat.EAN_13 &&
          result.getText().charAt(0) == '0';

      Collection<BarcodeFormat> possibleFormats =
          hints == null ? null : (Collection<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);
      // UPC-A is allowed when there is no format hint or the hint lists UPC_A.
      boolean canReturnUPCA =
          possibleFormats == null || possibleFormats.contains(BarcodeFormat.UPC_A);

      // Example: EAN-13 text 0012345678905 becomes UPC-A text 012345678905, with the same raw
      // bytes and points.
      if (ean13MayBeUPCA && canReturnUPCA) {
        // 去掉前导零，以 UPC-A 格式返回
        Result resultUPCA = new Result(
            result.getText().substring(1),
            result.getRawBytes(),
            result.getResultPoints(),
            BarcodeFormat.UPC_A);
        resultUPCA.putAllMetadata(result.getResultMetadata());
        return resultUPCA;
      }
      // Any other success, including EAN-13 with a non-zero first digit, is returned as is.
      return result;
    }

    // Thrown only after every reader has failed on this row.
    throw NotFoundException.getNotFoundInstance();
  }

  /**
   * 重置所有读取器的状态
   */
  @Override
  public void reset() {
    for (UpcEanReader reader : readers) {
      reader.reset();
    }
  }

  // 空读取器数组常量
  public static final UpcEanReader[] EMPTY_READERS = new UpcEanReader[0];
}
