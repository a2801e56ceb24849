/*
 * Holds the HTML pieces wrapped around term pages: css is a style block with page colours, scaled
 * images and a .hide rule, and meta sets a fixed viewport with zoom disabled.
 */
package no.fennerel.ocmc.mycall.terms

class HTMLUtil {
    companion object {
        val css = """
            <style type='text/css'>
body {
  font-family: "-apple-system";
  font-size: 17px;
  margin: 16px;
  background-color: rgba(239, 239, 239, 1);
  color: #0A2F6D;
}
h4 {
  color: #0A2F6D;
}
img {
    display: block;
    max-height: 100%;
    max-width: 100%;
    width: auto;
    height: auto;
}
.hide {
    display: none !important;
}
</style>
            """
        val meta = """
<head>
<meta
     name='viewport'
     content='width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0'
/>
</head>"""
    }
}
