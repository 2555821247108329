(function () {
    var style = document.createElement('style');
    style.innerHTML = decodeURIComponent(escape(window.atob('%s')));
    document.head.appendChild(style);
})();
