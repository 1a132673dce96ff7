javascript:(function () {
    /* Injected by WebFragment into every tab page once it has mostly loaded, before injectOk().
       Makes the page's pictures a gallery: each <img> gets the class bslImgClick, its address is
       registered with the app (readImageUrl, in page order) and a tap opens the app's image
       viewer (openImage). Images the page marked itself (bslImgClick) are registered and wired
       by the app's own page-ready script, so here they are left alone; images marked here carry
       data-bsl-img, so a second run adds nothing twice. The script runs as a javascript: URL, so
       it keeps to block comments and explicit semicolons. */
    var bridge = window.local_telvolio_obj;
    if (!bridge) {
        return;
    }
    var open = function () {
        bridge.openImage(this.src);
    };
    var imgs = document.getElementsByTagName('img');
    for (var i = 0; i < imgs.length; i++) {
        var img = imgs[i];
        var cls = img.getAttribute('class') || '';
        if (img.getAttribute('data-bsl-img') || cls.indexOf('bslImgClick') >= 0 || !img.src) {
            continue;
        }
        img.setAttribute('data-bsl-img', '1');
        img.setAttribute('class', cls ? cls + ' bslImgClick' : 'bslImgClick');
        bridge.readImageUrl(img.src);
        img.onclick = open;
    }
})();
