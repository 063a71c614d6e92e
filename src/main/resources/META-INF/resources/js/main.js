document.addEventListener('change', function (e) {
	var s = e.target, url = s.getAttribute && s.getAttribute('data-provinces-url'), ns = s.getAttribute && s.getAttribute('data-ns');
	if (!url || !s.value) {
		return;
	}
	fetch(url + (url.indexOf('?') < 0 ? '?' : '&') + encodeURIComponent(ns + 'regionId') + '=' + encodeURIComponent(s.value), {credentials: 'same-origin'})
		.then(function (r) { return r.json(); })
		.then(function (j) {
			var p = document.getElementById(ns + 'province');
			p.length = 1;
			j.provinces.forEach(function (o) { p.add(new Option(o.name, o.id)); });
		});
});
