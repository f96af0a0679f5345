package com.bravadex.android.barcode.decode;

import com.bravadex.android.barcode.BarcodeType;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

/**
 * A decoded code: its text, its kind, and what the text says (a url, plain text, ...).
 */
public class DecodeResult {

    private final Result result;

    public DecodeResult(Result result) {
        this.result = result;
    }

    public String getText() {
        return result.getText();
    }

    public BarcodeType getBarcodeType() {
        return BarcodeType.convert(result.getBarcodeFormat());
    }

    public ParsedResult getParsedResult() {
        return ResultParser.parseResult(result);
    }
}
